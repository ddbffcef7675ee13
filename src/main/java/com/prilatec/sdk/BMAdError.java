/*
 * Maps a numeric error code to a fixed message at construction; codes outside the table get
 * "Unknown error". toString formats both as "[code] message", which both printMsg forms write
 * under the ERRORINFO log tag.
 */
package com.prilatec.sdk;

import com.prilatec.sdk.defined.ADS;

/**
 * An SDK error: a code and its message. printMsg logs it and returns the error itself, so it can
 * be handed straight to a listener.
 */
public class BMAdError {

    private int errorcode;
    private String msg;

    public BMAdError(int code) {
        errorcode = code;
        msg = getMessage(code);
    }

    private static String getMessage(int code) {
        switch (code) {
            case 100: return "Bidmad SDK is not initialized (invalid app key or no adapter)";
            case 101: return "Site priority is not allowed";
            case 102: return "Exception while starting the network load";
            case 110: return "No supported network in the ad data";
            case 111: return "No fill: every network of the zone failed";
            case 113: return "Ad data parsing failed";
            case 114: return "No network selected by weight";
            case 115: return "Network adapter is missing or not supported";
            case 120: return "Network load timeout";
            case 121: return "Empty app id or zone id";
            case 140: return "Show timeout or show failed";
            case 200: return "Server response is empty";
            case 300: return "Network SDK exception";
            case 301: return "Network load failed";
            case 302: return "Show failed";
            default: return "Unknown error";
        }
    }

    public BMAdError printMsg() {
        LogUtil.write_Log("ERRORINFO", toString());
        return this;
    }

    /**
     * @param tag a network id, an adapter tag or null
     * @param detail the cause reported by the caller
     */
    public BMAdError printMsg(String tag, String detail) {
        // With a tag, the line is prefixed by the network name ADS looks up. For example, new
        // BMAdError(120).printMsg(tag, "slow") writes "<name> : [120] Network load timeout :
        // slow"; without a tag it writes "[120] Network load timeout : slow".
        String name = tag != null ? ADS.getNetworkName(tag) + " : " : "";
        LogUtil.write_Log("ERRORINFO", name + toString() + " : " + detail);
        return this;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // For code 111 this gives "[111] No fill: every network of the zone failed".
        return "[" + errorcode + "] " + msg;
    }
}
