/*
 * Writes helper log lines: write goes through LogUtil with an "OBH : " prefix, and exact goes
 * straight to android.util.Log under the tag "OBH " plus the ad type.
 */
package ad.helper.openbidding;

import android.util.Log;

import com.prilatec.sdk.LogUtil;

public class OBHLog {
    private static boolean isVerDisplay = true;
    public static void write(String nAdType, String nMessage) {
        // Log the SDK version once, before the first message
        if(isVerDisplay) {
            LogUtil.write_Log("AdmobOpenBiddingHeler", "OBH Version : " + Constant.getSDKVersion());
            isVerDisplay = false;
        }

        LogUtil.write_Log(nAdType, "OBH : " + nMessage);
    }

    public static void exact(String nAdType, String nMessage, String isError) {
        // Only the exact string "e" logs at error level; null or any other value logs at debug
        // level.
        if("e".equals(isError)) {
            Log.e("OBH " + nAdType, nMessage);
        } else {
            Log.d("OBH " + nAdType, nMessage);
        }
    }
}
