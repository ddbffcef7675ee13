/*
 * Callbacks that a native ad's owner implements to hear of a load, a failure or a click.
 */
package com.prilatec.sdk.nativead;

import com.prilatec.sdk.BMAdError;

/**
 * Native ad events.
 */
public interface NativeListener {

    void onLoadAd();

    void onLoadFailAd(BMAdError error);

    void onClickAd();
}
