/* Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog: shows a loaded ad on the stand-in's
   full-screen screen and reports display, click, playback and close to the listeners set. */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import com.applovin.sdk.AppLovinWebViewActivity;
import stub.applovin.ServedAd;

/**
 * Any ad not created by the stub's ad service makes showAndRender throw, since it casts to
 * ServedAd.
 */
public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        // This stub stores the load listener but never calls it.
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        AppLovinWebViewActivity.show(context, (ServedAd) ad, new AppLovinWebViewActivity.Session() {
            @Override
            public void shown() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    // In this stub every shown ad reports playback start, even ads that are not
                    // video.
                    playbackListener.videoPlaybackBegan(ad);
                }
            }

            @Override
            public void clicked() {
                if (clickListener != null) {
                    clickListener.adClicked(ad);
                }
            }

            @Override
            public void completed() {
            }

            @Override
            public void closed(double percentViewed, boolean fullyWatched) {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, percentViewed, fullyWatched);
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
