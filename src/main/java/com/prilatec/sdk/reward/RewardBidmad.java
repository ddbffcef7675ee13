/*
 * Common base of the reward adapters, built like the interstitial one. The constructor takes a
 * snapshot of the module's context and current activity, with the entries and the shared AdOption.
 * Subclasses supply load, show and the loaded check, and the lifecycle hooks do nothing unless
 * overridden.
 */
package com.prilatec.sdk.reward;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;

/**
 * Parent of the reward network adapters; the module, entry and context are read once at
 * construction.
 */
public abstract class RewardBidmad {

    protected RewardModule mReward;
    protected AdEntry adEntry;
    protected ARPMEntry mLabelEntry;
    protected AdOption mAdOpt;
    protected Context mContext;
    protected Activity mActivity;
    /** Set when the user earned the reward of the ad on screen. */
    protected boolean isComplete = false;

    public RewardBidmad(RewardModule reward, AdEntry adinfo, ARPMEntry labelEntry) {
        mReward = reward;
        mContext = reward.getContext();
        mActivity = reward.getCurrentActivity();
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
