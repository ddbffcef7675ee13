/*
 * Bridges a Cocos2d-x game to the interstitial module through native callbacks. getInstance
 * returns one shared instance per zone id from the base registry. makeInterstitial takes or builds
 * the module and installs a listener that logs each event and passes it, with the zone id, to a
 * native method. load and show post their module calls to the Activity's UI thread. Because the
 * constructor leaves mActivity null, setActivity has to run before load or show.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.BaseAuthTask;

import android.util.Log;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;

public class Cocos2dxInterstitial extends BaseInterstitial {
    private static String LOG_TAG = "Cocos2dxInterstitial";

    public Cocos2dxInterstitial(String id) {
        super(id);

    }

    /**
     * The new instance is stored before it is returned, so later calls with the same id get it.
     * The cast assumes this class stored the entry.
     */
    public static Cocos2dxInterstitial getInstance(String zoneId){
        OBHLog.write(LOG_TAG, "cocos2dx call getInstance");

        if(mInstanceMap.containsKey(zoneId)){
            return (Cocos2dxInterstitial) mInstanceMap.get(zoneId);
        }else{
            Cocos2dxInterstitial interstitial = new Cocos2dxInterstitial(zoneId);
            mInstanceMap.put(zoneId, interstitial);
            return interstitial;
        }
    }

    /**
     * Sets mListener and installs it on the module directly, without the base setListener wrapper.
     * It must run before load, because the posted task dereferences mInterstitial.
     */
    private void makeInterstitial() {
        OBHLog.write(LOG_TAG, "cocos2dx call makeInterstitial");
        setObject();

        OBHLog.write(LOG_TAG,"InterstitialListener");
        mListener = new InterstitialListener() {

            // 광고 수신 성공
            @Override
            public void onLoadAd() {
                Log.e("bidmad", "onLoadAd");

                onLoadAdCb(mZoneid);
            }

            // 노출 성공
            @Override
            public void onShowAd() {
                Log.e("bidmad", "onShowAd");

                onShowAdCb(mZoneid);

                // Reloads right after a show while the shared sAutoReload flag is on.
                if (sAutoReload)
                    load();
            }

            // 광고 수신 실패
            @Override
            public void onLoadFailAd(final BMAdError error) {
                Log.e("bidmad", "onLoadFailAd");

                // For error code 111 the native side receives "[111] " followed by the message.
                onLoadFailAdCb(mZoneid, "[" + error.getErrorcode() + "] " + error.getMsg());
            }

            // 노출 실패
            @Override
            public void onShowFailAd(BMAdError error) {
                // Show failures are logged but not passed to native code.
                Log.e("bidmad", "onShowFailAd");

            }

            @Override
            public void onCloseAd() {
                Log.e("bidmad", "onCloseAd");

                onCloseAdCb(mZoneid);
            }
        };

        mInterstitial.setInterstitialListener(mListener);

    }

    /**
     * Overrides the base load. It uses the same init check but adds no floating view, and the
     * module call runs on the UI thread.
     */
    public void load() {
        OBHLog.write(LOG_TAG, "cocos2dx call load");
        OBHLog.write(LOG_TAG, "mInterstitial null check : " + (mInterstitial == null));

        if(!BaseAuthTask.getInitStatus()) {
            BMAdError e = new BMAdError(100).printMsg();
            if (mListener != null)
                mListener.onLoadFailAd(e);

            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mInterstitial.load();
            }
        });
    }

    public void show(){
        OBHLog.write(LOG_TAG, "cocos2dx call show");

        // isLoaded is checked when the task runs on the UI thread, not when show is called.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(isLoaded()) {
                    mInterstitial.show();
                } else {
                    load();
                }
            }
        });
    }

    /**
     * Implemented in native code through JNI; each event callback passes the zone id so the native
     * side can tell instances apart.
     */
    private native void onLoadAdCb(String zoneid);

    private native void onShowAdCb(String zoneid);

    private native void onLoadFailAdCb(String zoneid, String errorMsg);

    private native void onCloseAdCb(String zoneid);
}
