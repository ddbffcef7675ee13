/*
 * Callbacks that mirror Android's activity lifecycle, plus onActivityForGround for the app coming
 * back to the foreground.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's foreground and activity lifecycle, handed on by the app-open ad.
 */
public interface AppOpenLifecycleListener {

    void onActivityForGround();

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);
}
