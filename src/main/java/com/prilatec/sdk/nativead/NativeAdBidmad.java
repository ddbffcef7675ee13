/*
 * Common base of the native adapters. The module passes in the container and the views for icon,
 * title, body, main image and call to action, for a subclass to fill. The constructor stores them
 * together with the ad entry, the label entry, the module's context and the shared AdOption. The
 * pause and destroy hooks do nothing unless overridden.
 */
package com.prilatec.sdk.nativead;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.arpm.model.ARPMEntry;

/**
 * Parent of the native network adapters: the module's container and the views the adapter fills.
 */
public abstract class NativeAdBidmad {

    protected NativeAdModule mNativeAd;
    protected AdEntry mAdEntry;
    protected ARPMEntry mLabelEntry;
    protected AdOption mAdOpt;
    protected Context mContext;
    /**
     * The fields hold the same view objects the module passed in, so the adapter and the module
     * work on one set of views. None of them is checked for null.
     */
    protected ViewGroup mLayout;
    protected ImageView mIconImage;
    protected TextView mTitleText;
    protected TextView mBodyText;
    /** The main image. */
    protected ImageView mCustomView;
    protected Button mAdCallToAction;

    public NativeAdBidmad(NativeAdModule nativeAd, AdEntry adEntry, ViewGroup layout, ImageView iconImage,
                          TextView titleText, TextView bodyText, ImageView customView, Button adCallToAction,
                          ARPMEntry labelEntry) {
        mNativeAd = nativeAd;
        mContext = nativeAd.getContext();
        mAdEntry = adEntry;
        mLayout = layout;
        mIconImage = iconImage;
        mTitleText = titleText;
        mBodyText = bodyText;
        mCustomView = customView;
        mAdCallToAction = adCallToAction;
        mLabelEntry = labelEntry;
        mAdOpt = AdOption.getInstance();
    }

    public abstract void loadAd();

    public void onPause() {}

    public void onDestroy() {}
}
