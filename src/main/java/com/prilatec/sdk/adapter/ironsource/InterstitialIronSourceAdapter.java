/*
 * Adapts IronSource interstitials to an InterstitialModule. All instances share one pending slot
 * and one ready slot through static fields. A new instance claims the pending slot in its
 * constructor only when both slots are empty, and only that instance may start an SDK load. The
 * SDK callbacks then move the entry from the pending slot to the ready slot when an ad is ready,
 * and free it on load failure, show failure or close, passing each event to the module stored in
 * the entry. Before claiming, the constructor may clear both slots when recent instances were
 * created in different orientations.
 */
package com.prilatec.sdk.adapter.ironsource;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialIronSourceAdapter extends InterstitialBidmad {

    /**
     * application 의 activity 관리를 위한 mapping list
     */
    private static HashMap<String, IronSourceData> mappingInterstitial = new HashMap<>();
    /**
     * Null means the pending slot is free. It is cleared on promotion, on load failure, on a load
     * exception and on an orientation reset.
     */
    private static String prepareHashCode; //interstitiallistner( onAdLoadFailed() ) mapping
    /**
     * Null means no ad is ready or showing, and loadAd refuses to start while it is set.
     */
    private static String usingHashCode; //interstitiallistner( onAdShowFailed() ) mapping
    /**
     * True from the open to the close or show failure of the ad under usingHashCode; while it is on
     * screen, checkConfiguration keeps its slot so that the close still reaches its module.
     */
    private static boolean isShowing = false;

    /**
     * Set only on the instance that claimed the pending slot, so other instances report a failed
     * load instead of starting a second SDK load.
     */
    private boolean isLoadable = false;
    /**
     * Shared by all instances; holds the orientation letters of the latest constructions, at most
     * three.
     */
    static ArrayList<String> rotationList = new ArrayList<>();

    public InterstitialIronSourceAdapter(InterstitialModule vlink, AdEntry adEntry, ARPMEntry arpmEntry) {
        super(vlink, adEntry, arpmEntry);

        // Runs before the claim so that a reset can free the slots for this very instance.
        checkConfiguration();

        if (prepareHashCode == null && usingHashCode == null) {
            // The module's hash code keys the entry, and the listener later finds the module
            // through whichever slot holds this key.
            prepareHashCode = String.valueOf(vlink.hashCode());
            mappingInterstitial.put(prepareHashCode, new IronSourceData(vlink, vlink.getCurrentActivity(), adEntry.getPubid()));
            isLoadable = true;
        }

    }

    @Override
    public void loadAd() {

        try {
            // Loads only while no ad holds the ready slot and this instance owns the pending slot.
            if (usingHashCode == null && isLoadable) {
                // The advertiser id fetched here becomes the SDK user id below.
                String advertisingId = IronSource.getAdvertiserId(mActivity);
                SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

                Consent consent = new Consent(mContext);

                // Consent is sent to the SDK only once the user has answered; otherwise no consent
                // call is made.
                if(consent.isConsentObtain()){
                    if(consent.getGdprConsent() == Consent.GDPRConsentStatus.YES){
                        IronSource.setConsent(true);
                    }
                    else{
                        IronSource.setConsent(false);
                    }
                }

                if(AdOption.getInstance().isChildDirected()){
                    IronSource.setMetaData("is_child_directed", "true");
                }
                else{
                    IronSource.setMetaData("is_child_directed", "false");
                }

                IronSource.setUserId(advertisingId);
                // The listener is registered before init and load so the load's callbacks reach
                // it. It reads only static state, so any instance's listener serves equally.
                IronSource.setLevelPlayInterstitialListener(interstitialListener);
                IronSource.init(mActivity, adEntry.getAdcode(), IronSource.AD_UNIT.INTERSTITIAL);
                IronSource.loadInterstitial();
            } else {
                // Reached when another ad holds the ready slot or this instance never claimed the
                // pending one; the module is told the load failed.
                new BMAdError(300).printMsg(IronSourceAdapter.TAG, "already Loaded" );
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        } catch (Exception e) {
            new BMAdError(301).printMsg(IronSourceAdapter.TAG, "already Loaded");
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());

            // Only the owner of the pending slot frees it, so a failing non-owner leaves another
            // instance's load untouched.
            if (isLoadable) {
                mappingInterstitial.remove(prepareHashCode);
                prepareHashCode = null;
            }
        }
    }

    @Override
    public void showAd() {
        LogUtil.write_Log(IronSourceAdapter.TAG, "IronSource Interstitial Show() : " + mappingInterstitial.keySet().toString());
        // Shows the ad in the ready slot with the pubid stored in its entry, which need not be
        // this instance's; does nothing when the slot is empty.
        if (usingHashCode != null) {
            IronSource.showInterstitial(mappingInterstitial.get(usingHashCode).getZONE_ID());
        }
    }

    @Override
    public boolean isLoaded() {
        // Readiness is held by the module, which onAdReady notifies by calling its loadAd.
        return mInterstitial.isLoaded();
    }

    @Override
    public void onResume() {

        // Forwards the lifecycle to the SDK once for each mapped activity, not only for this
        // instance's activity.
        if (mappingInterstitial != null) {
            for (String key : mappingInterstitial.keySet()) {
                IronSource.onResume(mappingInterstitial.get(key).getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        if (mappingInterstitial != null) {
            for (String key : mappingInterstitial.keySet()) {
                IronSource.onPause(mappingInterstitial.get(key).getActivity());
            }
        }
    }


    /**
     * Record kept per claimed slot: the module to notify, the activity for lifecycle calls, and
     * the pubid used when showing.
     */
    private class IronSourceData {
        private InterstitialModule mIntersitial;
        private Activity mActivity;
        private String ZONE_ID;

        public IronSourceData(InterstitialModule mIntersitial, Activity mActivity, String ZONE_ID) {
            this.mIntersitial = mIntersitial;
            this.mActivity = mActivity;
            this.ZONE_ID = ZONE_ID;
        }

        public InterstitialModule getIntersitial() {
            return mIntersitial;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public String getZONE_ID() {
            return ZONE_ID;
        }
    }

    /**
     * Every callback works only on the static slots and map, so it finds the module through a slot
     * rather than through this instance.
     */
    LevelPlayInterstitialListener interstitialListener = new LevelPlayInterstitialListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdReady");
            // Promotes the pending entry to the showing slot only when the SDK confirms an
            // interstitial is ready and a pending entry is still there (a reset by
            // checkConfiguration drops it). This frees prepareHashCode for the next instance.
            if (IronSource.isInterstitialReady() && mappingInterstitial.get(prepareHashCode) != null) {

                usingHashCode = prepareHashCode;
                prepareHashCode = null;
                IronSourceData ironSourceData = mappingInterstitial.get(usingHashCode);
                InterstitialModule interstitial = ironSourceData.getIntersitial();
                interstitial.nSuccesCode = IronSourceAdapter.TAG;
                interstitial.loadAd();
            }
        }

        // Called when the ad fails to load
        @Override
        public void onAdLoadFailed(final IronSourceError ironSourceError) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdLoadFailed error : " + ironSourceError.getErrorMessage());
            // This relies on prepareHashCode still being set. If it was reset by
            // checkConfiguration, the lookup returns null and there is no module to tell.
            IronSourceData ironSourceData = mappingInterstitial.get(prepareHashCode);
            if (ironSourceData == null) {
                return;
            }
            InterstitialModule interstitial = ironSourceData.getIntersitial();


            new BMAdError(301).printMsg(IronSourceAdapter.TAG, ironSourceError.getErrorMessage());

            // 1158: interstitial no fill
            if (ironSourceError.getErrorCode() == IronSourceError.ERROR_IS_LOAD_NO_FILL) {
                LogUtil.write_Log(IronSourceAdapter.TAG, "onInterstitialAdLoadFailed NO_FILL");
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                LogUtil.write_Log(IronSourceAdapter.TAG, "onInterstitialAdLoadFailed FAIL");
                interstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }

            // Frees the pending slot so the next constructed instance can claim it.
            mappingInterstitial.remove(prepareHashCode);
            prepareHashCode = null;
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdOpened");

            // isShowing is raised only when an entry is found, which stops an orientation reset
            // from clearing the slot while the ad is on screen.
            IronSourceData ironSourceData = mappingInterstitial.get(usingHashCode);
            if (ironSourceData == null) {
                return;
            }
            isShowing = true;
            ironSourceData.getIntersitial().showAd();

        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdShowSucceeded");
        }

        @Override
        public void onAdShowFailed(final IronSourceError ironSourceError, AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdShowFailed error : " + ironSourceError.getErrorCode() + " / " + ironSourceError.getErrorMessage());
            // Cleared first so that orientation resets are allowed again even when no entry is
            // found.
            isShowing = false;
            try {
                IronSourceData ironSourceData = mappingInterstitial.get(usingHashCode);
                if (ironSourceData == null) {
                    return;
                }
                ironSourceData.getIntersitial().showFailed(ironSourceError.getErrorMessage());

                // The entry and the ready slot are freed after the module hears of the failure,
                // which lets a later load pass its check.
                mappingInterstitial.remove(usingHashCode);
                usingHashCode = null;
            } catch (NoSuchMethodError error) {
                error.printStackTrace();
            }

        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdClicked");
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            LogUtil.write_Log(IronSourceAdapter.TAG, "LevelPlayInterstitialListener onAdClosed");
            // Cleared before the lookup, for the same reason as in onAdShowFailed.
            isShowing = false;
            IronSourceData ironSourceData = mappingInterstitial.get(usingHashCode);
            // Null only when checkConfiguration reset the slot before the ad opened.
            if (ironSourceData == null) {
                return;
            }
            ironSourceData.getIntersitial().loadClose();
            // Freeing the ready slot here is what lets the next loadAd pass its check.
            mappingInterstitial.remove(usingHashCode);
            usingHashCode = null;
        }

    };

    /**
     * Records the current orientation in a window of the last three instances. When that window
     * holds a mix of landscape and portrait, both shared slots are cleared, with their entries, so
     * that a new instance can claim them; not while an ad is on screen. For example, L,L,P gives a
     * count of 2, which is below 3 and above 0, so the slots are reset. L,L,L gives a count of 3,
     * so nothing is reset.
     */
    private void checkConfiguration() {

        // Reads the orientation from the system resources' configuration, not from an activity.
        Configuration configuration = Resources.getSystem().getConfiguration();
        String configurationString = "";

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            configurationString = "L";
        } else {
            configurationString = "P";
        }

        rotationList.add(configurationString);

        // Keeps only the three latest orientations.
        if (rotationList.size() > 3) {
            rotationList.remove(0);
        }

        int confi = 0;

        // Counts landscape letters. A window of one letter gives a count of 0 or 1, equal to a
        // bound, so the first instance never resets; L,P gives 1 of 2 and does reset.
        for (String stringConfi : rotationList) {
            if (stringConfi.equals("L")) {
                confi++;
            }
        }

        // orientation changed within recent instances: reset shared state
        if (confi < rotationList.size() && confi > 0 && !isShowing) {
            mappingInterstitial.remove(prepareHashCode);
            mappingInterstitial.remove(usingHashCode);
            prepareHashCode = null;
            usingHashCode = null;
        }
    }
}
