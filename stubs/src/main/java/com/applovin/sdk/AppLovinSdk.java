/* Stand-in for the AppLovin SDK's entry point AppLovinSdk: one instance per SDK key; initialisation
   completes on the main thread and calls the listener back, as the adapters load from inside it. */
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final String sdkKey;
    private final Context context;
    private final AppLovinAdService adService = new AppLovinAdService();
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(String sdkKey, Context context) {
        this.sdkKey = sdkKey;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The settings argument is ignored here, unlike the AppLovin SDK, which applies the settings
     * to the instance it creates.
     */
    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey, context);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    /** The instance for the SDK key in the app's manifest (meta-data "applovin.sdk.key"; "" if none). */
    public static AppLovinSdk getInstance(Context context) {
        String key = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.getString("applovin.sdk.key") != null) {
                key = meta.getString("applovin.sdk.key");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return getInstance(key, new AppLovinSdkSettings(context), context);
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        // Initialisation here always succeeds on the next main-loop turn without contacting any
        // service, whereas the AppLovin SDK first fetches its configuration from its servers
        // before calling back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Stand-in only: the context full-screen ads start from when no Activity was given. */
    public Context getContext() {
        return context;
    }
}
