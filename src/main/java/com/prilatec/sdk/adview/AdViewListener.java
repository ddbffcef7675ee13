/*
 * Callbacks that a banner's owner implements to hear of a load, a failure or a click.
 */
package com.prilatec.sdk.adview;

import com.prilatec.sdk.BMAdError;

/**
 * Banner events.
 */
public interface AdViewListener {

    void onLoadAd();

    void onLoadFailAd(BMAdError error);

    void onClickAd();
}
