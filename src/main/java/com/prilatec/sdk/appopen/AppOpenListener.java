/*
 * Callbacks the app-open module fires for load, show, close, failure and expiry outcomes.
 */
package com.prilatec.sdk.appopen;

import com.prilatec.sdk.BMAdError;

public interface AppOpenListener {

    void onLoadAd();

    void onLoadFailAd(BMAdError errorMsg);

    void onShowAd();

    void onShowFailAd(BMAdError errorMsg);

    void onCloseAd();

    void onExpireAd();
}
