/*
 * Static helpers that fetch a JSON object over HTTPS and fill URL templates with String.format.
 * Failures are logged instead of thrown: the fetch then returns null and the format helpers return
 * an empty string.
 */
package ad.helper.openbidding.initialize.testtool;

import ad.helper.openbidding.OBHLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ConnectionManager {

    public static JSONObject getJSONFromUrl(String url) {

        InputStream is = null;
        JSONObject jObj = null;
        HttpsURLConnection conn=null;

        try {
            // Spaces become '+' so that a URL containing spaces can still be parsed.
            url=url.replace(" ","+");
            URL u = new URL(url);
             conn = (HttpsURLConnection) u.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            // The body is read only on HTTP 200; any other status returns null, and disconnect
            // still runs in the finally block.
            if( conn.getResponseCode() == HttpsURLConnection.HTTP_OK ) {
                // We have a successful connection with data
                try {
                    is = conn.getInputStream();

                    // The body is decoded as EUC-KR. Lines are joined without separators, which
                    // JSON parsing tolerates.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is, "EUC-KR"), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    String json = sb.toString();
                    jObj = new JSONObject(json);
                } finally{
                    if( is != null ){
                        is.close();
                    }
                }
            } else {
                // Server answered with a non-OK status
                return null;
            }

        } catch (Exception e) {
            OBHLog.write("", "JSONObject error : " + e);
        }finally {
            // conn is still null when URL parsing fails; the resulting exception is swallowed
            // here.
            try{
                conn.disconnect();
            }catch(Exception e){}
        }
        return jObj;

    }

    /**
     * strUrl needs two format specifiers, filled with siteId then value. A missing specifier
     * leaves an argument unused, while an extra one throws, is logged, and yields "".
     */
    public static String supportNetworkUrl(String strUrl, String siteId, String value)
    {
        OBHLog.write("", "Bidmad supportRequestUrl");
        String result_url = "";
        try {
            result_url = String.format( strUrl, siteId, value);
        } catch (Exception e) {
            OBHLog.write("", "Bidmad supportRequestUrl error : " + e.toString());
        }
        return result_url;
    }

    /**
     * Same as supportNetworkUrl, but strUrl takes only siteId.
     */
    public static String arpmRequestUrl(String strUrl, String siteId)
    {
        OBHLog.write("", "Bidmad arpmRequestUrl");
        String result_url = "";
        try {
            result_url = String.format( strUrl, siteId);
        } catch (Exception e) {
            OBHLog.write("", "Bidmad arpmRequestUrl error : " + e.toString());
        }
        return result_url;
    }

    /**
     * Same as supportNetworkUrl, but strUrl takes only value.
     */
    public static String arpmZoneUrl(String strUrl, String value)
    {
        OBHLog.write("", "Bidmad arpmZoneUrl ");
        String result_url = "";
        try {
            result_url = String.format( strUrl, value);
        } catch (Exception e) {
            OBHLog.write("", "Bidmad arpmZoneUrl error : " + e.toString());
        }
        return result_url;
    }
}
