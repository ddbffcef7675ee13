/*
 * Exposes the interstitial through an Activity-only constructor that calls setObject after the
 * base constructor, and forwards the listener to the base.
 */
package ad.helper.openbidding.interstitial;

import android.app.Activity;

import com.prilatec.sdk.interstitial.InterstitialListener;

/**
 * The app's interstitial for one zone.
 */
public class BidmadInterstitialAd extends BaseInterstitial {

    public BidmadInterstitialAd(Activity activity, String zoneId) {
        super(activity, zoneId);
        setObject();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        setListener(listener);
    }
}
