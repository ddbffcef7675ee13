/*
 * Bridges a Unity game to the interstitial module with UnitySendMessage. getInstance returns one
 * shared instance per zone id from the base registry. makeInterstitial takes or builds the module
 * and installs a listener that sends each event to the "BidmadManager" game object, with the zone
 * id as the payload. load is inherited from the base class, so setActivity must run before load or
 * show.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.OBHLog;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.unity3d.player.UnityPlayer;

public class UnityInterstitial extends BaseInterstitial {
    private static String LOG_TAG = "UnityInterstitial";

    public UnityInterstitial(String id) {
        super(id);

    }

    /**
     * The new instance is stored before it is returned; the cast assumes this class stored the
     * entry.
     */
    public static UnityInterstitial getInstance(String zoneId){
        OBHLog.write(LOG_TAG, "UnityAdView getInstance : " + zoneId);
        if(mInstanceMap.containsKey(zoneId)){
            return (UnityInterstitial) mInstanceMap.get(zoneId);
        }else{
            UnityInterstitial interstitial = new UnityInterstitial(zoneId);
            mInstanceMap.put(zoneId, interstitial);
            return interstitial;
        }
    }

    /**
     * Installs its listener on the module directly instead of going through the base setListener
     * wrapper.
     */
    private void makeInterstitial() {
        OBHLog.write(LOG_TAG, "UnityInterstitial - makeInterstitial Start ");
        setObject();

        mListener = new InterstitialListener() {

            // 광고 수신 성공
            @Override
            public void onLoadAd() {

                UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialLoad", mZoneid);
            }

            // 노출 성공
            @Override
            public void onShowAd() {
                UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialShow", mZoneid);

                // Reloads after a show while the shared sAutoReload flag is on.
                if (sAutoReload)
                    load();
            }

            // 광고 수신 실패
            @Override
            public void onLoadFailAd(final BMAdError error) {
                String errorMsg = "[code: " + error.getErrorcode() + "][message: " + error.getMsg() + "]";
                // For zone "z1", code 111 and message "m", the payload is "z1+[code: 111][message:
                // m]".
                UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialLoadFail", mZoneid + "+" + errorMsg);
            }

            @Override
            public void onCloseAd() {
                UnityPlayer.UnitySendMessage("BidmadManager", "OnInterstitialClose", mZoneid);

            }

            // Show failures are not sent to Unity.
            @Override
            public void onShowFailAd(BMAdError error) {

            }

        };

        mInterstitial.setInterstitialListener(mListener);
    }

    /**
     * Runs on the UI thread of the Activity given to setActivity, which load already needs.
     */
    public void show(){
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OBHLog.write(LOG_TAG, "runOnUiThread");

                // Checked when the task runs on the UI thread, so a load finishing in between
                // counts.
                if(isLoaded())
                    mInterstitial.show();
                else
                    load();
            }
        });
    }
}
