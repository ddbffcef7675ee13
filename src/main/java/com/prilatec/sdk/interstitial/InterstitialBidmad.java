/*
 * Common base of the interstitial adapters. The constructor takes a snapshot of the module's
 * context and current activity, together with the ad entry, the label entry and the shared
 * AdOption. Subclasses supply load, show and the loaded check, and the three lifecycle hooks do
 * nothing unless overridden.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;

/**
 * Parent of the interstitial network adapters; the module, entry and context are read once at
 * construction.
 */
public abstract class InterstitialBidmad {

    protected InterstitialModule mInterstitial;
    protected AdEntry adEntry;
    protected ARPMEntry mLabelEntry;
    protected AdOption mAdOpt;
    protected Context mContext;
    protected Activity mActivity;

    public InterstitialBidmad(InterstitialModule interstitial, AdEntry adinfo, ARPMEntry labelEntry) {
        mInterstitial = interstitial;
        mContext = interstitial.getContext();
        // A snapshot: if the module's current activity changes after construction, this field
        // keeps the earlier one.
        mActivity = interstitial.getCurrentActivity();
        adEntry = adinfo;
        mLabelEntry = labelEntry;
        mAdOpt = AdOption.getInstance();
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract boolean isLoaded();

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
