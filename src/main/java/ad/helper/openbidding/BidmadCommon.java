/*
 * Static entry point that passes debug and test-device settings to Common and starts SDK
 * initialization by running a BaseAuthTask with a site id. Overloads without a listener reuse the
 * static mInitializeListener, so setInitializeListener must be called before them for the result
 * to be reported. Overloads that take a listener overwrite that field first. Overloads without a
 * site id read it via BaseAuthTask.getManifestSiteId. The private Unity and native-callback
 * variants attach their own listener and leave mInitializeListener unchanged.
 */
package ad.helper.openbidding;

import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.BidmadInitializeListener;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.Common;
import com.unity3d.player.UnityPlayer;

public class BidmadCommon {
    public static String getSDKVersion() {
        return Common.getSDKVersion();
    }

    public static void setDebugging(boolean debug) {
        Common.setDebugging(debug);
    }

    public static boolean isDebug() {
        return Common.isDEBUG();
    }

    public static String getGgTestDeviceid() {
        return Common.getGgTestDeviceid();
    }

    public static void setGgTestDeviceid(String ggTestDeviceid) {
        Common.setGgTestDeviceid(ggTestDeviceid);
    }

    public static void initializeSdk(Activity activity, String siteId) {
        OBHLog.write("", "BidmadCommon initializeSdk");
        // Uses whatever listener is stored at call time, which may be one left by an earlier
        // listener-taking call.
        initializeSdk(activity, siteId, mInitializeListener);
    }

    public static void initializeSdk(Context context, String siteId) {
        OBHLog.write("", "BidmadCommon initializeSdk");
        initializeSdk(context, siteId, mInitializeListener);
    }

    public static void initializeSdk(Activity activity) {
        OBHLog.write("", "BidmadCommon initializeSdk key");
        initializeSdk(activity, mInitializeListener);
    }

    public static void initializeSdk(Context context) {
        OBHLog.write("", "BidmadCommon initializeSdk key");
        initializeSdk(context, mInitializeListener);
    }

    public static void initializeSdk(Activity activity, String siteId, BidmadInitializeListener listener) {
        OBHLog.write("", "BidmadCommon initializeSdk");

        // Stored even when null, which clears the listener for later listener-less calls.
        mInitializeListener = listener;

        BaseAuthTask baseAuthTask = new BaseAuthTask(activity);
        // The task only gets a listener when one is non-null; with null, nothing is set on it.
        if(mInitializeListener != null) {
            baseAuthTask.setInitializeListener(listener);
        }
        baseAuthTask.execute(siteId);
    }

    public static void initializeSdk(Context context, String siteId, BidmadInitializeListener listener) {
        OBHLog.write("", "BidmadCommon initializeSdk");

        mInitializeListener = listener;

        BaseAuthTask baseAuthTask = new BaseAuthTask(context);
        if (mInitializeListener != null) {
            baseAuthTask.setInitializeListener(listener);
        }
        baseAuthTask.execute(siteId);
    }

    public static void initializeSdk(Activity activity, BidmadInitializeListener listener) {
        OBHLog.write("", "BidmadCommon initializeSdk key");
        mInitializeListener = listener;

        BaseAuthTask baseAuthTask = new BaseAuthTask(activity);
        // The site id comes from the manifest here instead of from the caller.
        String siteId = baseAuthTask.getManifestSiteId();

        if(mInitializeListener != null) {
            baseAuthTask.setInitializeListener(listener);
        }

        baseAuthTask.execute(siteId);
    }

    public static void initializeSdk(Context context, BidmadInitializeListener listener) {
        OBHLog.write("", "BidmadCommon initializeSdk key");
        mInitializeListener = listener;

        BaseAuthTask baseAuthTask = new BaseAuthTask(context);
        String siteId = baseAuthTask.getManifestSiteId();

        if(mInitializeListener != null) {
            baseAuthTask.setInitializeListener(listener);
        }

        baseAuthTask.execute(siteId);
    }

    /********************
     *       UNITY
     * @param activity
     * ******************/
    private static void initializeSdkWithUnityListener(Activity activity, String siteId) {
        OBHLog.write("", "initializeSdkWithUnityListener");
        BaseAuthTask baseAuthTask = new BaseAuthTask(activity);
        baseAuthTask.setInitializeListener(new BidmadInitializeListener() {
            @Override
            public void onInitialized(boolean isSuccess) {
                UnityPlayer.UnitySendMessage("BidmadManager", "OnInitialized", String.valueOf(isSuccess));
            }
        });
        baseAuthTask.execute(siteId);
    }

    /**
     * A single field shared by every overload; a listener stored by one initialization call stays
     * in place for the next.
     */
    private static BidmadInitializeListener mInitializeListener = null;

    public static void setInitializeListener(BidmadInitializeListener listener) {
        mInitializeListener = listener;
    }

    // Initializes the SDK and reports the result to the native callback
    private static void initializeSdkWithCbListener(Activity activity, String siteId){
        OBHLog.write("", "initializeSdkWithCbListener");
        BaseAuthTask baseAuthTask = new BaseAuthTask(activity);
        baseAuthTask.setInitializeListener(new BidmadInitializeListener() {
            @Override
            public void onInitialized(boolean isSuccess) {
                // Debugging is switched on whenever a result arrives, on success or failure,
                // before the native callback runs.
                setDebugging(true);
                onInitializedCb(String.valueOf(isSuccess));
            }
        });
        baseAuthTask.execute(siteId);
    }

    private static native void onInitializedCb(String isSuccess);

}
