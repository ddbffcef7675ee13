// Stand-in for Google Mobile Ads: com.google.android.gms.ads.admanager.AdManagerAdView (an Ad Manager banner view).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    /** The first size is the one served. */
    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }

    public void loadAd(AdManagerAdRequest request) {
        super.loadAd(request);
    }
}
