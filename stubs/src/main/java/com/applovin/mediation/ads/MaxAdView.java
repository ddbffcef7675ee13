/* Stand-in for the AppLovin MAX SDK's banner view MaxAdView: a real view that asks the (stand-in) ad
   service for its ad unit's ad, shows the creative, reports load, display and click, and loads the next
   ad every REFRESH_MILLIS until stopAutoRefresh. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

import stub.applovin.AppLovinService;
import stub.applovin.MaxFailure;
import stub.applovin.ServedAd;

public class MaxAdView extends FrameLayout {
    public static final long REFRESH_MILLIS = 30000;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private ServedAd shown;
    private boolean autoRefresh = true;
    private boolean destroyed;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * The format and sdk are ignored in this stub, so an MREC view loads and sizes like a banner;
     * the MAX SDK's MaxAdView takes its ad size from the format.
     */
    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refresh);
    }

    public void loadAd() {
        AppLovinService.request(adUnitId, new AppLovinService.Reply() {
            @Override
            public void served(final ServedAd ad) {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                addView(ad.createView(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked(ad);
                        }
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                shown = ad;
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
                if (isAttachedToWindow() && listener != null) {
                    listener.onAdDisplayed(ad);
                }
                if (autoRefresh) {
                    handler.postDelayed(refresh, REFRESH_MILLIS);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (!destroyed && listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxFailure(code, message));
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown != null && listener != null) {
            listener.onAdDisplayed(shown);
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
        removeAllViews();
        shown = null;
    }
}
