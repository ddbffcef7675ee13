/* Stand-in for the AppLovin SDK's banner view AppLovinAdView: a real view that asks the (stand-in) ad
   service for its zone's next ad, shows the creative and reports load, display and click. */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import stub.applovin.AppLovinService;
import stub.applovin.ServedAd;

public class AppLovinAdView extends FrameLayout {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdClickListener clickListener;
    private ServedAd shown;
    private boolean destroyed;

    /**
     * The sdk and size are ignored in this stub, so the creative fills whatever size the view is
     * given; the SDK's AppLovinAdView sizes its ad from the AppLovinAdSize.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void loadNextAd() {
        AppLovinService.request(zoneId, new AppLovinService.Reply() {
            @Override
            public void served(final ServedAd ad) {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                addView(ad.createView(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (clickListener != null) {
                            clickListener.adClicked(ad);
                        }
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                shown = ad;
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                if (isAttachedToWindow() && displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }

            @Override
            public void failed(int code, String message) {
                if (!destroyed && loadListener != null) {
                    loadListener.failedToReceiveAd(code);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown != null && displayListener != null) {
            displayListener.adDisplayed(shown);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (shown != null && displayListener != null) {
            displayListener.adHidden(shown);
        }
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        shown = null;
    }
}
