/*
 * Bridges reward ad events to Unity. getInstance keeps one UnityReward per zone id in
 * mInstanceMap. makeReward attaches a listener that forwards each event as a UnitySendMessage to
 * the BidmadManager game object, passing the zone id so the Unity side can tell zones apart.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.reward.RewardListener;
import com.unity3d.player.UnityPlayer;

public class UnityReward extends BaseReward {

    private static String LOG_TAG = "UnityReward";

    public UnityReward(String zoneId) {
        super(zoneId);
    }

    /**
     * Repeated calls with the same zone id return the cached object rather than a new one, so
     * callers share one listener and one reward per zone.
     */
    public static UnityReward getInstance(String zoneId) {
        OBHLog.write(LOG_TAG, "UnityAdView getInstance");
        if (mInstanceMap.containsKey(zoneId)) {
            return (UnityReward) mInstanceMap.get(zoneId);
        }

        UnityReward  instance = new UnityReward (zoneId);
        mInstanceMap.put(zoneId, instance);

        return instance;
    }


    private void makeReward() {
        OBHLog.write(LOG_TAG, "UnityReward - makeReward Start ");

        setObject();
        mListener = new RewardListener() {
            @Override
            public void onLoadAd() {
                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardLoad",mZoneid);
            }

            @Override
            public void onShowAd() {
                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardShow",mZoneid);
                // With the shared sAutoReload flag on, each show starts loading the next ad at
                // once.
                if(BaseReward.sAutoReload){
                    load();
                }
            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                // Sent as the zone id, a plus sign, then this text. For zone z with code 111 and
                // message m, the Unity side gets "z+[code: 111][message: m]".
                String unLoadErrorMsg = "[code: " + error.getErrorcode() + "][message: " + error.getMsg() + "]";

                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardLoadFail",mZoneid+"+"+unLoadErrorMsg);
            }

            @Override
            public void onShowFailAd(BMAdError error) {
                // A show failure only reaches the log; no message goes to Unity.
                OBHLog.write(LOG_TAG, "UnityReward - onShowFailAd ");

            }

            @Override
            public void onCompleteAd() {
                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardComplete",mZoneid);
            }

            @Override
            public void onCloseAd() {
                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardClose",mZoneid);
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onSkipAd() {
                UnityPlayer.UnitySendMessage("BidmadManager","OnRewardSkip",mZoneid);
            }

        };
        mReward.setRewardListener(mListener);
    }

    /**
     * Runs on the UI thread of the Activity given to setActivity, which load already needs. If
     * nothing is loaded, show starts a load instead.
     */
    @Override
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                OBHLog.write(LOG_TAG,"runOnUiThread");
                if (isLoaded() == true) {
                    mReward.show();
                } else {
                    load();
                }
            }
        });
    }

}
