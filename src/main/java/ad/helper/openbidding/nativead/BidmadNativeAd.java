/*
 * Exposes the native ad with constructors for an Activity or a plain Context, both calling
 * setObject after the base constructor, and passes the native listener on to the base class.
 */
package ad.helper.openbidding.nativead;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.nativead.NativeListener;

/**
 * The app's native ad for one zone, drawn into the app's layout (setViewForInteraction).
 */
public class BidmadNativeAd extends BaseNativeAd {

    public BidmadNativeAd(Activity activity, String zoneId) {
        super(activity, zoneId);
        setObject();
    }

    public BidmadNativeAd(Context context, String zoneId) {
        super(context, zoneId);
        setObject();
    }

    public void setNativeListener(NativeListener listener) {
        setListener(listener);
    }
}
