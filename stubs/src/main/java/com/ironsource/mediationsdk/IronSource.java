// Stand-in for the IronSource (LevelPlay) SDK: com.ironsource.mediationsdk.IronSource, the SDK's static
// entry. init records the app key per ad unit (valid when stub.adnet.AdInventory knows the app); banners,
// interstitials and rewarded videos are requested from AdInventory and answered on the main thread through
// the LevelPlay listeners. No fill answers 606 (banner), 1158 (interstitial), 1058 (rewarded video); an
// app key that is empty or unknown fails the load with 508, a banner placement that is empty or unknown
// with 626. Full-screen ads show on stub.adnet.AdScreenActivity (opened, clicked, rewarded when played to
// the end, closed).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.HashMap;
import java.util.Map;

import stub.adnet.AdInventory;
import stub.adnet.AdScreenActivity;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, BANNER }

    private static final Map<AD_UNIT, String> APP_KEYS = new HashMap<>();
    private static final Map<String, String> META_DATA = new HashMap<>();
    private static Activity activity;
    private static Boolean consent;
    private static String userId;

    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoManualListener rewardedListener;
    private static String interstitialCreative;
    private static String rewardedCreative;

    private IronSource() {
    }

    /**
     * This returns ANDROID_ID; the real SDK returns the Google advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The value is only stored; nothing here passes consent on to ad networks as the real SDK
     * does.
     */
    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    /**
     * Stored in META_DATA but read nowhere in this stub; the real SDK forwards meta data to
     * mediated networks.
     */
    public static void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    /**
     * Here the user id only shows in the rewarded ad screen's label; the real SDK uses it for
     * server-to-server reward callbacks.
     */
    public static void setUserId(String userId) {
        IronSource.userId = userId;
    }

    /**
     * Unlike the real init, nothing is validated or fetched here, so a bad app key shows up only
     * when an ad is loaded or checked.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.activity = activity;
        for (AD_UNIT adUnit : adUnits) {
            APP_KEYS.put(adUnit, appKey);
        }
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
    }

    /**
     * This is empty here; the real SDK uses it to follow the activity lifecycle.
     */
    public static void onPause(Activity activity) {
    }

    private static String initializedKey(AD_UNIT adUnit) {
        String appKey = APP_KEYS.get(adUnit);
        return AdInventory.knowsApp(AdInventory.IRONSOURCE, appKey) ? appKey : null;
    }

    private static IronSourceError initFailed(AD_UNIT adUnit) {
        return new IronSourceError(IronSourceError.ERROR_CODE_INIT_FAILED,
                "Init failed: app key '" + APP_KEYS.get(adUnit) + "' is not valid for " + adUnit);
    }

    // ---- banner

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, final String placementName) {
        if (banner == null || banner.isDestroyed()) {
            return;
        }
        AdInventory.request(AdInventory.IRONSOURCE, APP_KEYS.get(AD_UNIT.BANNER), placementName, new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                if (answer == AdInventory.Answer.FILL) {
                    banner.loaded(creative);
                } else if (answer == AdInventory.Answer.NO_FILL) {
                    banner.failed(new IronSourceError(IronSourceError.ERROR_BN_LOAD_NO_FILL, "No banner fill for " + placementName));
                } else if (answer == AdInventory.Answer.INVALID_PLACEMENT) {
                    banner.failed(new IronSourceError(IronSourceError.ERROR_BN_INVALID_PLACEMENT, "Invalid placement '" + placementName + "'"));
                } else {
                    banner.failed(initFailed(AD_UNIT.BANNER));
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }

    // ---- interstitial

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        AdInventory.request(AdInventory.IRONSOURCE, APP_KEYS.get(AD_UNIT.INTERSTITIAL), new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                LevelPlayInterstitialListener listener = interstitialListener;
                if (answer == AdInventory.Answer.FILL) {
                    interstitialCreative = creative;
                    if (listener != null) listener.onAdReady(new AdInfo("interstitial", "ironSource"));
                } else if (listener != null) {
                    listener.onAdLoadFailed(answer == AdInventory.Answer.NO_FILL
                            ? new IronSourceError(IronSourceError.ERROR_IS_LOAD_NO_FILL, "Interstitial no fill")
                            : initFailed(AD_UNIT.INTERSTITIAL));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialCreative != null && initializedKey(AD_UNIT.INTERSTITIAL) != null;
    }

    public static void showInterstitial(String placementName) {
        final LevelPlayInterstitialListener listener = interstitialListener;
        final AdInfo adInfo = new AdInfo("interstitial", "ironSource");
        String creative = interstitialCreative;
        interstitialCreative = null;
        if (creative == null || activity == null) {
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"), adInfo);
            }
            return;
        }
        AdScreenActivity.show(activity, AdScreenActivity.class, creative, placementName, new AdScreenActivity.Session() {
            @Override
            public void shown() {
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                    listener.onAdShowSucceeded(adInfo);
                }
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(adInfo);
            }

            @Override
            public void played() {
            }

            @Override
            public void closed(boolean played, boolean clicked) {
                if (listener != null) listener.onAdClosed(adInfo);
            }
        });
    }

    // ---- rewarded video

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void loadRewardedVideo() {
        AdInventory.request(AdInventory.IRONSOURCE, APP_KEYS.get(AD_UNIT.REWARDED_VIDEO), new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                LevelPlayRewardedVideoManualListener listener = rewardedListener;
                if (answer == AdInventory.Answer.FILL) {
                    rewardedCreative = creative;
                    if (listener != null) listener.onAdReady(new AdInfo("rewarded_video", "ironSource"));
                } else if (listener != null) {
                    listener.onAdLoadFailed(answer == AdInventory.Answer.NO_FILL
                            ? new IronSourceError(IronSourceError.ERROR_RV_LOAD_NO_FILL, "Rewarded video no fill")
                            : initFailed(AD_UNIT.REWARDED_VIDEO));
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedCreative != null && initializedKey(AD_UNIT.REWARDED_VIDEO) != null;
    }

    public static void showRewardedVideo(String placementName) {
        final LevelPlayRewardedVideoManualListener listener = rewardedListener;
        final AdInfo adInfo = new AdInfo("rewarded_video", "ironSource");
        final Placement placement = new Placement(placementName);
        String creative = rewardedCreative;
        rewardedCreative = null;
        if (creative == null || activity == null) {
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"), adInfo);
            }
            return;
        }
        AdScreenActivity.show(activity, AdScreenActivity.class, creative,
                placementName + (userId != null ? " / user " + userId : ""), new AdScreenActivity.Session() {
            @Override
            public void shown() {
                if (listener != null) listener.onAdOpened(adInfo);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(placement, adInfo);
            }

            @Override
            public void played() {
                if (listener != null) listener.onAdRewarded(placement, adInfo);
            }

            @Override
            public void closed(boolean played, boolean clicked) {
                if (listener != null) listener.onAdClosed(adInfo);
            }
        });
    }
}
