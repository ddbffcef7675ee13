// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdActivity, the screen a full-screen ad shows on.
// It shows a test creative and a close button; a rewarded ad grants its reward after REWARD_SECONDS on screen.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdActivity extends Activity {
    static final String EXTRA_KEY = "com.google.android.gms.ads.AD_KEY";
    public static final int REWARD_SECONDS = 10;

    private FullScreenAd ad;
    private boolean reported = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = FullScreenAd.take(getIntent().getStringExtra(EXTRA_KEY));
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        final TextView creative = new TextView(this);
        creative.setGravity(Gravity.CENTER);
        creative.setTextColor(Color.WHITE);
        creative.setText("Test Ad\n" + ad.adUnitId + (MobileAds.isAppMuted() ? "\n(muted)" : "")
                + (ad.rewardListener != null ? "\nReward in " + REWARD_SECONDS + " s"
                + (ad.rewardUserId != null ? " for " + ad.rewardUserId : "") : ""));
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.callback != null) ad.callback.onAdClicked();
            }
        });
        root.addView(creative, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (ad.rewardListener != null) {
            // The reward here is always one "coins" item granted after REWARD_SECONDS on screen,
            // whereas the SDK grants the reward type and amount set for the ad unit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    creative.setText("Test Ad\n" + ad.adUnitId + "\nReward granted");
                    ad.rewardListener.onUserEarnedReward(new RewardItem("coins", 1));
                }
            }, REWARD_SECONDS * 1000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && !reported) {
            reported = true;
            if (ad.callback != null) {
                ad.callback.onAdShowedFullScreenContent();
                ad.callback.onAdImpression();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (ad != null && ad.callback != null) ad.callback.onAdDismissedFullScreenContent();
        ad = null;
    }
}
