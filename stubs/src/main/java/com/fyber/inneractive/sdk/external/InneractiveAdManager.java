package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Fyber's InneractiveAdManager (Fyber / Inneractive SDK): starts the SDK for an app id
 * and keeps the audience flag. The SDK counts as started at once for a non-empty app id (requests
 * may follow straight away); the listener hears the status on the main thread.
 */
public class InneractiveAdManager {
    private static volatile boolean initialized;
    private static volatile String appId;
    private static volatile Context appContext;
    private static volatile boolean child;

    public static void initialize(Context context, String id, final OnFyberMarketplaceInitializedListener listener) {
        final boolean valid = !TextUtils.isEmpty(id);
        if (valid) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            appId = id;
            initialized = true;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onFyberMarketplaceInitialized(valid
                ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                : OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID));
    }

    public static boolean wasInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static void destroy() {
        initialized = false;
        appId = null;
    }

    public static void currentAudienceIsAChild() {
        child = true;
    }

    public static boolean isCurrentUserAChild() {
        return child;
    }

    static Context context() {
        return appContext;
    }
}
