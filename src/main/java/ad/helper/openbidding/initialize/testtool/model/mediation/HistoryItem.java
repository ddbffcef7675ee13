/*
 * Holds one mediation log entry (network name, log type and ssid), prints it as the three joined
 * by slashes, and gives each distinct ssid one random colour that every item with that ssid then
 * shares.
 */
package ad.helper.openbidding.initialize.testtool.model.mediation;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class HistoryItem {
    private String networkName;
    private String logType;
    private String ssid;
    private int color;
    /**
     * Shared across all instances and never cleared; a null ssid is a valid HashMap key, so it too
     * gets one colour.
     */
    private static Map<String, Integer> colorMap = new HashMap<>();

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String toString() {
        return networkName + "/" + logType + "/" + ssid;
    }

    public Integer getRandomColor() {
        if (colorMap.containsKey(ssid)) {
            color = colorMap.get(ssid);
        } else {
            int red = (int)(Math.random()*256);
            int green = (int)(Math.random()*256);
            int blue = (int)(Math.random()*256);
            color = Color.rgb(red, green, blue);
            colorMap.put(ssid, color);
        }
        return color;
    }
}
