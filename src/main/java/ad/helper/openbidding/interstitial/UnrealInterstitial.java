/*
 * Bridges an Unreal game to the interstitial module through native callbacks. Instances are keyed
 * by an unreal id rather than the zone id, so several instances can serve the same zone. Each
 * native callback receives both ids. Unlike the Cocos2d-x and Unity bridges, onShowAd does not
 * reload.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;

public class UnrealInterstitial extends BaseInterstitial {
    private static String LOG_TAG = "UnrealInterstitial";

    /**
     * Registry key and extra callback argument that tells apart instances sharing a zone.
     */
    private String mUnrealId;

    public UnrealInterstitial(String zoneId, String unrealId) {
        super(zoneId);

        mUnrealId = unrealId;
    }

    /**
     * Looks up by unrealId only, so when the instance already exists the zoneId argument is
     * ignored.
     */
    public static UnrealInterstitial getInstance(String zoneId, String unrealId){
        OBHLog.write(LOG_TAG, "UnrealInterstitial getInstance : " + unrealId);
        if(mInstanceMap.containsKey(unrealId)){
            return (UnrealInterstitial) mInstanceMap.get(unrealId);
        }else{
            UnrealInterstitial interstitial = new UnrealInterstitial(zoneId, unrealId);
            mInstanceMap.put(unrealId, interstitial);
            return interstitial;
        }
    }


    /**
     * Sets mListener and installs it on the module directly, without the base wrapper.
     */
    private void makeInterstitial() {
        OBHLog.write(LOG_TAG, "UnrealInterstitial - makeInterstitial Start ");
        setObject();

        mListener = new InterstitialListener() {

            // 광고 수신 성공
            @Override
            public void onLoadAd() {
                onLoadAdCb(mZoneid, mUnrealId);
            }

            // 노출 성공
            @Override
            public void onShowAd() {
                onShowAdCb(mZoneid, mUnrealId);
            }

            // 광고 수신 실패
            @Override
            public void onLoadFailAd(final BMAdError error) {
                // For code 111 and message "m" the native side receives "[111 : m]".
                onLoadFailAdCb(mZoneid, mUnrealId, "[" + error.getErrorcode() + " : " + error.getMsg() + "]");
            }


            @Override
            public void onCloseAd() {
                onCloseAdCb(mZoneid, mUnrealId);
            }

            // Show failures are not passed to native code.
            @Override
            public void onShowFailAd(BMAdError error) {

            }

        };

        mInterstitial.setInterstitialListener(mListener);
    }

    public void show(){
        // isLoaded is checked when the task runs on the UI thread, and mActivity must have been
        // set through setActivity.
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
     * Implemented in native code through JNI; each callback receives both the zone id and the
     * unreal id.
     */
    private native void onLoadAdCb(String zoneid, String unrealId);

    private native void onShowAdCb(String zoneid, String unrealId);

    private native void onLoadFailAdCb(String zoneid, String unrealId, String errorMsg);

    private native void onCloseAdCb(String zoneid, String unrealId);

}
