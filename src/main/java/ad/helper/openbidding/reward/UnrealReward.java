/*
 * Bridges reward ad events to Unreal through JNI. getInstance caches one UnrealReward per Unreal
 * key. makeReward attaches a listener that calls the matching native callback with the zone id and
 * that key. show runs on the Activity's UI thread and either shows a loaded ad or starts a load.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.reward.RewardListener;

public class UnrealReward extends BaseReward {

    private static String LOG_TAG = "UnrealReward";

    private String mUnrealId;

    public UnrealReward(String zoneId, String unrealKey) {
        super(zoneId);
        mUnrealId = unrealKey;
    }

    /**
     * Keyed by unrealKey, not by zone id, so two keys for one zone give two objects. The zoneId
     * argument is ignored when the key is already cached.
     */
    public static UnrealReward getInstance(String zoneId, String unrealKey) {
        OBHLog.write(LOG_TAG, "UnrealReward getInstance");
        if (mInstanceMap.containsKey(unrealKey)) {
            return (UnrealReward) mInstanceMap.get(unrealKey);
        }

        UnrealReward  instance = new UnrealReward (zoneId, unrealKey);
        mInstanceMap.put(unrealKey, instance);

        return instance;
    }

    private void makeReward() {
        OBHLog.write(LOG_TAG, "UnrealReward - makeReward Start ");
        setObject();
        mListener = new RewardListener() {
            @Override
            public void onLoadAd() {
                onLoadAdCb(mZoneid, mUnrealId);
            }

            @Override
            public void onShowAd() {
                onShowAdCb(mZoneid, mUnrealId);
            }

            @Override
            public void onLoadFailAd(BMAdError error) {

                // For code 111 and message m, the native side gets "[111 : m]".
                String unLoadErrorMsg = "[" + error.getErrorcode() + " : " + error.getMsg() + "]";

                onLoadFailAdCb(mZoneid, mUnrealId, unLoadErrorMsg);
            }

            @Override
            public void onShowFailAd(BMAdError error) {
                OBHLog.write(LOG_TAG, "UnrealReward - onShowFailAd ");
            }

            @Override
            public void onCompleteAd() {
                onCompleteAdCb(mZoneid, mUnrealId);
            }

            @Override
            public void onCloseAd() {
                onCloseAdCb(mZoneid, mUnrealId);
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onSkipAd() {
                onSkippedAdCb(mZoneid, mUnrealId);
            }
        };
        mReward.setRewardListener(mListener);
    }

    /**
     * Needs an Activity in mActivity. If nothing is loaded, the call starts a load instead of
     * showing.
     */
    @Override
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded() == true) {
                    mReward.show();
                }else{
                    load();
                }
            }
        });
    }

    /**
     * Implemented in native code. The library holding these methods must be loaded before any
     * event fires, or the JVM throws UnsatisfiedLinkError.
     */
    private native void onLoadAdCb(String zoneid, String unrealKey);
    private native void onShowAdCb(String zoneid, String unrealKey);
    private native void onLoadFailAdCb(String zoneid, String unrealKey, String errorMsg);
    private native void onCompleteAdCb(String zoneid,String unrealKey);
    private native void onCloseAdCb(String zoneid,String unrealKey);
    private native void onSkippedAdCb(String zoneid,String unrealKey);
}
