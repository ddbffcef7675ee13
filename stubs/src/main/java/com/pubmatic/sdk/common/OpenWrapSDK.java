package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

/**
 * Stand-in for PubMatic's OpenWrapSDK (PubMatic OpenWrap SDK): the settings shared by every
 * request: log level, the app's information and the COPPA flag.
 */
public class OpenWrapSDK {
    private static volatile LogLevel logLevel;
    private static volatile POBApplicationInfo applicationInfo;
    private static volatile boolean coppa;

    /**
     * Only Debug is here; the real LogLevel has more levels.
     */
    public enum LogLevel {
        Debug
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void setCoppa(boolean enabled) {
        coppa = enabled;
    }
}
