/*
 * Exposes the banner with public constructors for an Activity or a plain Context. Each calls
 * setObject right after the base constructor, and the listener is passed on to the base.
 */
package ad.helper.openbidding.adview;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.adview.AdViewListener;

/**
 * The app's banner: one zone, placed where the app adds getView().
 */
public class BidmadBannerAd extends BaseAdView {

    public BidmadBannerAd(Activity activity, String zoneId) {
        super(activity, zoneId);
        setObject();
    }

    public BidmadBannerAd(Context context, String zoneId) {
        super(context, zoneId);
        setObject();
    }

    public void setAdViewListener(AdViewListener listener) {
        setListener(listener);
    }
}
