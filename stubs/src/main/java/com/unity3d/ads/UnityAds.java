// Stand-in for the Unity Ads SDK: com.unity3d.ads.UnityAds, the SDK's static entry. initialize answers on
// the main thread (isInitialized() turns true only then) and fails with INVALID_ARGUMENT for a game id that
// stub.adnet.AdInventory does not know; load asks AdInventory for the placement (an empty or unknown
// placement: INVALID_ARGUMENT, no creatives: NO_FILL); show plays a loaded placement once on
// com.unity3d.services.ads.adunit.AdUnitActivity: start, click, then COMPLETED when played to the end or
// SKIPPED when closed before.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.metadata.PlayerMetaData;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import java.util.HashMap;
import java.util.Map;

import stub.adnet.AdInventory;
import stub.adnet.AdScreenActivity;

public final class UnityAds {
    /**
     * The real enum also has AD_BLOCKER_DETECTED.
     */
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    /**
     * The real enum also has INTERNAL_ERROR and TIMEOUT, which this stub never reports.
     */
    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL }

    /**
     * The real enum also has errors such as VIDEO_PLAYER_ERROR, NO_CONNECTION, ALREADY_SHOWING and
     * TIMEOUT, which this stub never reports.
     */
    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, INVALID_ARGUMENT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static String gameId;
    private static boolean initialized;
    /** Loaded placement -> its creative, until shown. */
    private static final Map<String, String> LOADED = new HashMap<>();

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The stand-in's own (for BannerView): the game id the SDK was initialised with, null until then. */
    public static String getGameId() {
        return initialized ? gameId : null;
    }

    public static void initialize(Context context, final String gameId, final IUnityAdsInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    if (listener != null) listener.onInitializationComplete();
                } else if (AdInventory.knowsApp(AdInventory.UNITYADS, gameId)) {
                    UnityAds.gameId = gameId;
                    initialized = true;
                    if (listener != null) listener.onInitializationComplete();
                } else if (listener != null) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT,
                            "Unity Ads SDK failed to initialize due to invalid game id '" + gameId + "'");
                }
            }
        });
    }

    public static void load(final String placementId, final IUnityAdsLoadListener listener) {
        if (!initialized) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
                }
            });
            return;
        }
        AdInventory.request(AdInventory.UNITYADS, gameId, placementId, new AdInventory.Reply() {
            @Override
            public void answer(AdInventory.Answer answer, String creative) {
                if (answer == AdInventory.Answer.FILL) {
                    LOADED.put(placementId, creative);
                    listener.onUnityAdsAdLoaded(placementId);
                } else if (answer == AdInventory.Answer.NO_FILL) {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
                } else {
                    listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Placement '" + placementId + "' not found");
                }
            }
        });
    }

    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener listener) {
        final String creative = LOADED.remove(placementId);
        final UnityAdsShowError error = !initialized ? UnityAdsShowError.NOT_INITIALIZED
                : creative == null ? UnityAdsShowError.NOT_READY
                : activity == null ? UnityAdsShowError.INVALID_ARGUMENT : null;
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnityAdsShowFailure(placementId, error, "Placement " + placementId + " cannot show: " + error);
                }
            });
            return;
        }
        String serverId = activity.getSharedPreferences(PlayerMetaData.STORE, Context.MODE_PRIVATE)
                .getString(PlayerMetaData.SERVER_ID, null);
        AdScreenActivity.show(activity, AdUnitActivity.class, creative,
                placementId + (serverId != null ? " / server id " + serverId : ""), new AdScreenActivity.Session() {
            @Override
            public void shown() {
                listener.onUnityAdsShowStart(placementId);
            }

            @Override
            public void clicked() {
                listener.onUnityAdsShowClick(placementId);
            }

            @Override
            public void played() {
            }

            @Override
            public void closed(boolean played, boolean clicked) {
                listener.onUnityAdsShowComplete(placementId,
                        played ? UnityAdsShowCompletionState.COMPLETED : UnityAdsShowCompletionState.SKIPPED);
            }
        });
    }
}
