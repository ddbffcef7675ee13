package com.prilatec.sdk;

import android.util.Log;

import com.prilatec.sdk.defined.ADS;

/**
 * logcat shows common util
 */
public class LogUtil {

    /** adop log tag */
    private static final String Tag = "Bidmad";

    /**
     * The SDK version is logged once per process on the first call, even when debug is off.
     */
    private static boolean isVerDisplay = true;

    /**
     * writing log method
     *
     * @param nAdType ADTYPE
     * @param message log message
     */
    public static void write_Log(final String nAdType, String message) {

        String adapterName = ADS.getNetworkName(nAdType);

        if(isVerDisplay) {
            Log.d(Tag, "SDK Version : " + Common.getSDKVersion());
            isVerDisplay = false;
        }

        if (Common.isDEBUG()) {

            // When debug is on, nAdType must not be null. "ERRORINFO" logs at error level.
            if(nAdType.equals("ERRORINFO")) {
                Log.e(Tag, adapterName + " : " + message);
            }else {
                Log.d(Tag, adapterName + " : " + message);
            }
        }
    }

}
