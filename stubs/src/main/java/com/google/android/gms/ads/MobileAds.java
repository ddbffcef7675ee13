// Stand-in for Google Mobile Ads: com.google.android.gms.ads.MobileAds (initialisation and global settings).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted = false;

    private MobileAds() {
    }

    /** Completes on the main thread, as the service does, each time it is called. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        AdService.init(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /**
     * Package-private here, while the SDK's getRequestConfiguration is public, so app code cannot
     * read the configuration back.
     */
    static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    static boolean isAppMuted() {
        return appMuted;
    }
}
