package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Pangle's PAGSdk (Pangle SDK, com.bytedance.sdk.openadsdk): starts the SDK for an app
 * id and calls back on the main thread. An empty app id fails, as the service refuses it.
 */
public class PAGSdk {
    /** Init failure: the app id is missing. */
    static final int ERROR_APP_ID = 4000;

    private static volatile boolean initSuccess;
    private static volatile Context appContext;
    private static volatile PAGConfig config;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final PAGConfig pagConfig, final PAGInitCallback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(pagConfig.appId)) {
                    initSuccess = false;
                    callback.fail(ERROR_APP_ID, "app id is empty");
                    return;
                }
                appContext = app;
                config = pagConfig;
                initSuccess = true;
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The application context the SDK was started with (stand-in internal). */
    public static Context context() {
        return appContext;
    }
}
