/*
 * Connects a reward ad to Cocos2d-x native code, keeping one instance per zone id in the
 * mInstanceMap that every BaseReward subclass shares. makeReward builds the module through
 * setObject and installs a listener whose events call the native callbacks with the zone id. load
 * and show run the module calls on the activity's UI thread. An activity must therefore be
 * supplied with setActivity first, because the zone-id constructor does not set one.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.util.Log;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.reward.RewardListener;

public class Cocos2dxReward extends BaseReward {
    private static String LOG_TAG = "Cocos2dxReward";

    public Cocos2dxReward(String zoneid) { super(zoneid); }

    /**
     * Repeated calls with the same zone id return the first instance; the cast assumes the entry
     * stored under that key is a Cocos2dxReward.
     */
    public static Cocos2dxReward getInstance(String zoneid) {
        OBHLog.write(LOG_TAG, "cocos2dx call getInstance");
        if (mInstanceMap.containsKey(zoneid)) {
            return (Cocos2dxReward) mInstanceMap.get(zoneid);
        }

        Cocos2dxReward reward = new Cocos2dxReward(zoneid);
        mInstanceMap.put(zoneid, reward);
        return reward;
    }

    private void makeReward() {
        OBHLog.write(LOG_TAG, "cocos2dx call makeReward");
        setObject();

        OBHLog.write(LOG_TAG, "rewardListener");
        RewardListener rewardListener = new RewardListener() {

            @Override
            public void onLoadAd() {
                Log.e("bidmad","onLoadAd");
                onLoadAdCb(mZoneid);
            }

            @Override
            public void onShowAd() {
                Log.e("bidmad","onShowAd");
                onShowAdCb(mZoneid);
                // sAutoReload is static, so this setting applies to every reward instance, and the
                // reload goes through this class's load.
                if(sAutoReload) { load(); };
            }

            @Override
            public void onLoadFailAd(BMAdError error) {
                Log.e("bidmad", "onLoadFailAd");
                // The native side gets the code and message joined into one string: code 100 with
                // message m becomes "[100] m".
                onLoadFailAdCb(mZoneid, "["+error.getErrorcode() +"] " + error.getMsg());
            }

            @Override
            public void onShowFailAd(BMAdError error) {
                Log.e("bidmad", "onShowFailAd");
            }

            @Override
            public void onCompleteAd() {
                Log.e("bidmad", "onCompleteAd");
                onCompleteAdCb(mZoneid);
            }

            @Override
            public void onCloseAd() {
                Log.e("bidmad", "onCloseAd");
                onCloseAdCb(mZoneid);
            }

            @Override
            public void onClickAd() {
                Log.e("bidmad","onClickAd");
            }

            @Override
            public void onSkipAd() {
                Log.e("bidmad", "onSkippedAd");
                onSkipAdCb(mZoneid);
            }
        };

        OBHLog.write(LOG_TAG, "set rewardListener");
        mListener = rewardListener;
        mReward.setRewardListener(mListener);
    }

    @Override
    public void load() {
        OBHLog.write(LOG_TAG, "cocos2dx call load");
        OBHLog.write(LOG_TAG, "mReward null check : " + (mReward == null) );

        // Before SDK initialization the failure goes straight to the listener on the calling
        // thread, and nothing is posted to the UI thread.
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError error = new BMAdError(100).printMsg();
            if (mListener != null) { mListener.onLoadFailAd(error); }
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReward.load();
            }
        });
    }

    @Override
    public void show() {
        OBHLog.write(LOG_TAG, "cocos2dx call show");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no ad is ready, show requests one instead, so the caller has to call show
                // again after onLoadAd.
                if(isLoaded()){
                    mReward.show();
                }else{
                    load();
                }
            }
        });
    }

    /**
     * These native methods are bound through JNI; each one receives the zone id so the native side
     * can tell zones apart.
     */
    private native void onLoadAdCb(String zoneid);

    private native void onShowAdCb(String zoneid);

    private native void onCloseAdCb(String zoneid);

    private native void onSkipAdCb(String zoneid);

    private native void onLoadFailAdCb(String zoneid, String msg);

    private native void onCompleteAdCb(String zoneid);
}
