/*
 * Builds the SDK's outgoing HTTP traffic: JSON fetched over GET, request URLs filled in from
 * patterns, and event posts that run without waiting. getJSONFromUrl opens the connection, sends
 * the body through read, and turns every failure into a logged null. getJSONDataFromUrl wraps it
 * once more for callers that only test for null. makeUrl fills the ApiUrl patterns, and send_Log
 * hands a body built by DeviceInfo to a new thread for posting.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.defined.ApiUrl;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

/**
 * HTTP helpers for the SDK: JSON requests to the vendor's servers, their URLs, and the event log.
 */
public class ConnectionUtil {

    /** Where send_Log posts each ad event. */
    public static final String LOG_URL = "https://log2.sdkvendor.example/sdk/log";

    /**
     * Milliseconds, used both for opening the connection and for each wait on response data, so a
     * silent server is dropped after 5000 ms at either stage.
     */
    private static final int TIMEOUT = 5000;

    /**
     * A GET returning the body as JSON, or null on any error or on a status other than 200.
     */
    public static JSONObject getJSONFromUrl(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Reading the status sends the request; any code other than 200, such as 204 or 404,
            // returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.write_Log("", "Bidmad getJSONFromUrl status " + conn.getResponseCode() + " : " + url);
                return null;
            }
            // read joins the lines with no separator, which leaves JSON unchanged because JSON
            // allows no raw line break inside a string. A body that is not a JSON object, such as
            // a top-level array, throws here, and the catch returns null.
            return new JSONObject(read(conn.getInputStream()));
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad getJSONFromUrl error : " + e);
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the connection is released
            // whether or not the body was read.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Like getJSONFromUrl, for callers that only need what comes back (or nothing): never throws.
     */
    public static JSONObject getJSONDataFromUrl(String url) {
        try {
            return getJSONFromUrl(url);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String read(InputStream is) throws Exception {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            return sb.toString();
        }
    }

    /**
     * String.format of the url pattern with the arguments; "" when the pattern does not fit them.
     */
    public static String makeUrl(String format, String... args) {
        try {
            // Too few arguments for the pattern's specifiers, or a malformed specifier, throws and
            // gives ""; String.format ignores any extra arguments.
            return String.format(format, (Object[]) args);
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad makeUrl error : " + e);
            return "";
        }
    }

    /**
     * The zone's configuration URL: zone id, advertising id, country and install id.
     */
    public static String makeUrl(AdEntry entry, String country) {
        // Locale.ROOT keeps the upper-casing the same whatever the device language, so "tr" always
        // becomes "TR". A null country is sent as an empty argument.
        return makeUrl(ApiUrl.COMPASS_MS, entry.getZoneid(), entry.getAdid(),
                country == null ? "" : country.toUpperCase(Locale.ROOT), entry.getUuid());
    }

    /**
     * Posts one ad event to the log server on a background thread; never blocks or throws.
     */
    public static void send_Log(Context context, String adType, String logType, AdEntry entry) {
        try {
            final DeviceInfo info = new DeviceInfo(context);
            final JSONObject body = info.getAdidLogData(adType, logType, entry);
            // Only the POST runs on the new thread; building DeviceInfo and the body happens on
            // the caller's thread, and the catch covers only those steps.
            new Thread(() -> info.callApiForPost(LOG_URL, body)).start();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad send_Log error : " + e);
        }
    }
}
