/*
 * Base for ad view adapters. The constructor copies the module, its current context and activity,
 * the ad entry, the label entry and the shared AdOption instance into protected fields for
 * subclasses. Subclasses must implement loadAd, and may override the view and lifecycle hooks.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;

/**
 * 광고가 노출되는 View를 관리하는 추상 부모클래스이다.
 */
public abstract class AdViewBidmad {

    protected AdViewModule mAdview;

    protected AdEntry adEntry;
    protected ARPMEntry mLabelEntry;
    protected AdOption mAdOpt;
    protected Context mContext;
    protected Activity mActivity;

    public AdViewBidmad(AdViewModule adview, AdEntry adinfo, ARPMEntry labelEntry) {
        mAdview = adview;
        // Context and activity are read once here, so a later change to the module's current
        // activity is not seen by this instance.
        mContext = adview.getCurrentContext();
        mActivity = adview.getCurrentActivity();
        adEntry = adinfo;
        mLabelEntry = labelEntry;
        mAdOpt = AdOption.getInstance();
    }

    public abstract void loadAd();

    /**
     * These hooks do nothing by default, so subclasses override only the ones their network needs.
     */
    public void hideView() {}
    public void showView() {}
    public void onPause() {}

    public void onResume() {}
    public void onDestroy() {}

}
