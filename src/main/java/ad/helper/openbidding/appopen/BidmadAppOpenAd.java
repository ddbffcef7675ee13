/*
 * Adds only a public constructor that needs an Application, passing it and the zone id unchanged
 * to BaseAppOpen.
 */
package ad.helper.openbidding.appopen;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * The app's app-open ad for one zone: start() follows the app's lifecycle, each return to the
 * foreground loads it.
 */
public class BidmadAppOpenAd extends BaseAppOpen {

    public BidmadAppOpenAd(@NonNull Application application, String zoneId) {
        super(application, zoneId);
    }
}
