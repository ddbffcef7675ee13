// Stand-in for the Vungle SDK 6: com.vungle.warren.Vungle, the SDK's static entry. init answers on the main
// thread and succeeds for an app id that stub.adnet.AdInventory knows (else INVALID_APP_ID); loadAd asks
// AdInventory for the placement (empty or unknown: PLACEMENT_NOT_FOUND, no creatives: NO_SERVE = 1);
// playAd plays a loaded placement once on stub.adnet.AdScreenActivity: creativeId, start and viewed when
// shown, click, rewarded when played to the end, then both onAdEnd calls when closed.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.Map;

import stub.adnet.AdInventory;
import stub.adnet.AdScreenActivity;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static String appId;
    private static boolean initialized;
    private static Context appContext;
    private static Consent consent;
    private static String consentMessageVersion;
    private static String incentivizedUserId;
    private static String[] incentivizedTexts;
    /** Loaded placement -> its creative, until played. */
    private static final Map<String, String> LOADED = new HashMap<>();

    private Vungle() {
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdInventory.knowsApp(AdInventory.VUNGLE, appId)) {
                    Vungle.appId = appId;
                    initialized = true;
                    callback.onSuccess();
                } else {
                    initialized = false;
                    callback.onError(new VungleException(VungleException.INVALID_APP_ID));
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        Vungle.consent = status;
        Vungle.consentMessageVersion = consentMessageVersion;
    }

    public static void setIncentivizedFields(String userId, String title, String body, String keepWatching, String close) {
        // Only the user id is used, in the ad screen's label. The texts are stored but never
        // shown, while Vungle shows them in the dialog offered when a rewarded ad is closed early.
        incentivizedUserId = userId;
        incentivizedTexts = new String[]{title, body, keepWatching, close};
    }

    /** Asks AdInventory for a placement of the app Vungle was initialised with; the answer comes on the main thread. */
    static void request(final String placementId, final LoadAdCallback callback, final Map<String, String> loaded) {
        if (!initialized) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
                }
            });
            return;
        }
        AdInventory.request(AdInventory.VUNGLE, appId, placementId, new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                if (answer == AdInventory.Answer.FILL) {
                    loaded.put(placementId, creative);
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, new VungleException(answer == AdInventory.Answer.NO_FILL
                            ? VungleException.NO_SERVE : VungleException.PLACEMENT_NOT_FOUND));
                }
            }
        });
    }

    static Context context() {
        return appContext;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        request(placementId, callback, LOADED);
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        // config is never read, so orientation and back-button settings change nothing here,
        // unlike in Vungle.
        final String creative = LOADED.remove(placementId);
        if (creative == null || !initialized) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException(initialized
                            ? VungleException.AD_UNABLE_TO_PLAY : VungleException.VUNGLE_NOT_INTIALIZED));
                }
            });
            return;
        }
        AdScreenActivity.show(appContext, AdScreenActivity.class, creative,
                placementId + (incentivizedUserId != null ? " / user " + incentivizedUserId : ""), new AdScreenActivity.Session() {
            @Override
            public void shown() {
                callback.creativeId(creative);
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
            }

            @Override
            public void clicked() {
                callback.onAdClick(placementId);
            }

            @Override
            public void played() {
                callback.onAdRewarded(placementId);
            }

            @Override
            public void closed(boolean played, boolean clicked) {
                callback.onAdEnd(placementId, played, clicked);
                callback.onAdEnd(placementId);
            }
        });
    }
}
