/*
 * Common base of the app-open adapters. The constructor copies the module, the ad entry, the label
 * entry and the shared AdOption instance into fields. Each subclass implements loading, showing
 * and the loaded check.
 */
package com.prilatec.sdk.appopen;

import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;

/**
 * Parent of the app-open network adapters.
 */
public abstract class AppOpenBidmad {

    protected AppOpenModule mAppOpen;
    protected AdEntry mAdEntry;
    protected ARPMEntry mLabelEntry;
    protected AdOption mAdOpt;
    /** The module's current activity, or null. */
    protected Context mContext;

    public AppOpenBidmad(AppOpenModule appOpen, AdEntry adEntry, ARPMEntry labelEntry) {
        mAppOpen = appOpen;
        // Read once here, so if the module's activity changes later, mContext does not follow it.
        mContext = appOpen.getCurrentActivity();
        mAdEntry = adEntry;
        mLabelEntry = labelEntry;
        mAdOpt = AdOption.getInstance();
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract boolean isLoaded();
}
