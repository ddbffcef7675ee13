// Stand-in for the Unity Ads SDK: com.unity3d.services.banners.BannerView, a banner: a RelativeLayout that
// asks stub.adnet.AdInventory for its placement (of the game Unity Ads was initialised with) on load() and
// shows the creative at its size; the listener hears of the load (NO_FILL, or NATIVE_ERROR when Unity Ads
// is not initialised or the placement is empty or unknown) and of clicks.
package com.unity3d.services.banners;

import android.app.Activity;

import com.unity3d.ads.UnityAds;

import stub.adnet.AdInventory;
import stub.adnet.AdScreenActivity;

public class BannerView extends android.widget.RelativeLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        /**
         * The stub never calls this, while Unity Ads reports here when a banner click leaves the
         * app.
         */
        void onBannerLeftApplication(BannerView bannerAdView);
    }

    /** A listener to extend, overriding only the events wanted. */
    public static class Listener implements IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
        }
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public UnityBannerSize getSize() {
        return size;
    }

    public void load() {
        if (!UnityAds.isInitialized()) {
            post(new Runnable() {
                @Override
                public void run() {
                    failed(new BannerErrorInfo("Unity Ads is not initialized", BannerErrorCode.NATIVE_ERROR));
                }
            });
            return;
        }
        AdInventory.request(AdInventory.UNITYADS, UnityAds.getGameId(), placementId, new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                if (answer == AdInventory.Answer.FILL) {
                    loaded(creative);
                } else if (answer == AdInventory.Answer.NO_FILL) {
                    failed(new BannerErrorInfo("No fill for placement " + placementId, BannerErrorCode.NO_FILL));
                } else {
                    failed(new BannerErrorInfo("Placement '" + placementId + "' not found", BannerErrorCode.NATIVE_ERROR));
                }
            }
        });
    }

    private void loaded(String creative) {
        if (destroyed) {
            return;
        }
        removeAllViews();
        addView(AdScreenActivity.creativeView(getContext(), creative, size.getWidth(), size.getHeight(), new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onBannerClick(BannerView.this);
            }
        }));
        if (listener != null) listener.onBannerLoaded(this);
    }

    private void failed(BannerErrorInfo info) {
        if (!destroyed && listener != null) listener.onBannerFailedToLoad(this, info);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
