/*
 * Stand-in for Kakao AdFit's banner view com.kakao.adfit.ads.ba.BannerAdView (the AdFit SDK cannot
 * be had here). Only the members AdViewAdfitAdapter calls. loadAd() answers on the main thread, as
 * the SDK's callbacks do: without a client id (ad unit id) the request fails with 202, as the
 * service refuses it; otherwise the banner becomes a plain 320x50 dp view showing the client id and
 * onAdLoaded follows. A tap on the loaded banner reports onAdClicked. After destroy() nothing more
 * is reported.
 */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {

    private static final int ERROR_REQUEST_FAILED = 202;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String clientId;
    private AdListener listener;
    private boolean destroyed;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String id = clientId;
        handler.post(() -> {
            if (destroyed || listener == null) return;
            if (id == null || id.trim().isEmpty()) {
                listener.onAdFailed(ERROR_REQUEST_FAILED);
                return;
            }
            removeAllViews();
            float density = getResources().getDisplayMetrics().density;
            TextView banner = new TextView(getContext());
            banner.setText("AdFit " + id);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.DKGRAY);
            banner.setGravity(Gravity.CENTER);
            addView(banner, new LayoutParams((int) (320 * density), (int) (50 * density), Gravity.CENTER));
            setOnClickListener(v -> {
                if (!destroyed && listener != null) listener.onAdClicked();
            });
            listener.onAdLoaded();
        });
    }

    /** The stand-in's banner does not refresh, so there is nothing to pause or resume. */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
        setOnClickListener(null);
        removeAllViews();
    }
}
