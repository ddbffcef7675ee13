/*
 * Loads and shows an interstitial through the AppLovin SDK's zone-based ad service and reports
 * load, show, close and failure events to the owning InterstitialModule. loadAd checks the app
 * key, gets a keyed SDK instance, starts a load timeout and initializes the SDK. On
 * initialization, appLovinAdLoad applies consent and age settings, creates an interstitial dialog
 * for the activity and requests the next ad for the zone id. As in the banner adapter, the load
 * listener and the timeout race, and stopTimer tells late callbacks whether the timeout has
 * already reported. A second timer of three seconds guards showAd and reports a show failure
 * unless the display callback cancels it first.
 */
package com.prilatec.sdk.adapter.applovin;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.InterstitialBidmad;
import com.prilatec.sdk.interstitial.InterstitialModule;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialApplovinAdapter extends InterstitialBidmad {
   private AppLovinSdk appLovinSdk;
   /**
    * Holds the ad passed to adReceived, so that showAd can render it later.
    */
   private AppLovinAd currentAd;
   private AppLovinInterstitialAdDialog appLovinInterstitial;
   private Timer mTimer;
   private TimerTask mTimerTask;
   private boolean isFailedbyTimeout = false;
   private Timer showTimer;
   /**
    * True from startShowTimer until the display callback or the show timeout clears it; while it
    * is set, further showAd calls do nothing.
    */
   private boolean isRunningShowTimer = false;

   public InterstitialApplovinAdapter(InterstitialModule interstitial, AdEntry adEntry, ARPMEntry arpmEntry) {
      super(interstitial, adEntry, arpmEntry);
   }

   @Override
   public void loadAd() {
      // An empty app key fails at once, before any timer starts, so no timeout follows this
      // failure.
      if (adEntry.getAdcode().equals("")) {
         new BMAdError(121).printMsg(ApplovinAdapter.AL_TAG, "AppId is Empty");
         mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
         return;
      }
      AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(mContext);
      appLovinSdk = AppLovinSdk.getInstance(adEntry.getAdcode(), appLovinSdkSettings, mContext);

      // Started before initialization, so the ten-second limit covers SDK start-up as well as the
      // ad request.
      startTimer();

      appLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
         @Override
         public void onSdkInitialized(AppLovinSdkConfiguration configuration)
         {
            LogUtil.write_Log(ApplovinAdapter.AL_TAG,"onsdkInitialized ");
            appLovinAdLoad();
         }
      });
   }

   private void appLovinAdLoad() {
      try {
         // The pub id is used as the zone id, and an empty one is reported as a failure through
         // callLoadFail so that the running timer is stopped.
         if (!adEntry.getPubid().equals("")) {
            Consent consent = new Consent(mContext);
            // Consent is passed on only when an answer has been obtained; otherwise the SDK's
            // consent flag is left unchanged.
            if (consent.isConsentObtain()) {
               if (consent.getGdprConsent() == Consent.GDPRConsentStatus.YES) {
                  AppLovinPrivacySettings.setHasUserConsent(true, mContext);
               } else {
                  AppLovinPrivacySettings.setHasUserConsent(false, mContext);
               }
            }
            if (AdOption.getInstance().isChildDirected()) {
               AppLovinPrivacySettings.setIsAgeRestrictedUser(true, mContext);
            } else {
               AppLovinPrivacySettings.setIsAgeRestrictedUser(false, mContext);
            }

            // The dialog is created from mActivity, so an activity must be set before loading. The
            // listeners attached here receive its display, click and video events.
            appLovinInterstitial = AppLovinInterstitialAd.create(appLovinSdk, mActivity);
            appLovinInterstitial.setAdLoadListener(appLovinAdLoadListener);
            appLovinInterstitial.setAdDisplayListener(appLovinAdDisplayListener);
            appLovinInterstitial.setAdClickListener(appLovinAdClickListener);
            appLovinInterstitial.setAdVideoPlaybackListener(appLovinAdVideoPlaybackListener);

            // The ad is fetched through the ad service with the same load listener and is shown
            // later through showAndRender.
            appLovinSdk.getAdService().loadNextAdForZoneId(adEntry.getPubid(), appLovinAdLoadListener);
         } else {
            new BMAdError(121).printMsg(ApplovinAdapter.AL_TAG, "Empty Zone id");
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
         }
      } catch (Exception e){
         new BMAdError(301).printMsg(ApplovinAdapter.AL_TAG, e.getMessage());
         callLoadFail( ADS.LOGTYPE.TYPE_FAIL.getName());
      }
   }

   public AppLovinAdLoadListener appLovinAdLoadListener = new AppLovinAdLoadListener() {

      @Override
      public void adReceived(AppLovinAd appLovinAd) {
         currentAd = appLovinAd;
         LogUtil.write_Log(ApplovinAdapter.AL_TAG, "interstitial AD loaded");
         // The ad is stored even after a timeout, but success is reported only when no timeout has
         // fired, and the success code is set before the module's loadAd is called.
         if (!stopTimer()) {
            mInterstitial.nSuccesCode = ApplovinAdapter.AL_TAG;
            mInterstitial.loadAd();
         }
      }

      @Override
      public void failedToReceiveAd(int errorCode) {
         LogUtil.write_Log(ApplovinAdapter.AL_TAG, "onAdLoadFailed errorCode: "+ errorCode);
         new BMAdError(301).printMsg(ApplovinAdapter.AL_TAG, String.valueOf(errorCode));
         // 204: no fill
         if(errorCode == AppLovinErrorCodes.NO_FILL) {
            callLoadFail(ADS.LOGTYPE.TYPE_NOFILL.getName());
         } else {
            callLoadFail(ADS.LOGTYPE.TYPE_FAIL.getName());
         }
      }
   };

   public AppLovinAdDisplayListener appLovinAdDisplayListener = new AppLovinAdDisplayListener() {
      @Override
      public void adDisplayed(AppLovinAd appLovinAd) {
         LogUtil.write_Log("AppLovin : ", "onAdDisplayed");
         // Display cancels the show timeout before notifying the module, so an ad that appears
         // within three seconds is not also reported as a show failure.
         stopShowTimer();
         mInterstitial.showAd();
      }
      @Override
      public void adHidden(AppLovinAd appLovinAd) {
         LogUtil.write_Log(ApplovinAdapter.AL_TAG, "onAdHidden");
         mInterstitial.loadClose();
      }
   };

   public AppLovinAdClickListener appLovinAdClickListener = new AppLovinAdClickListener() {
      @Override
      public void adClicked(AppLovinAd appLovinAd) {
         LogUtil.write_Log("AppLovin : ", "onAdClicked");
      }
   };

   public AppLovinAdVideoPlaybackListener appLovinAdVideoPlaybackListener = new AppLovinAdVideoPlaybackListener() {
      @Override
      public void videoPlaybackBegan(AppLovinAd appLovinAd) {
         LogUtil.write_Log(ApplovinAdapter.AL_TAG, "videoPlaybackBegan");
      }
      @Override
      public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
         LogUtil.write_Log(ApplovinAdapter.AL_TAG, "videoPlaybackEnded");
      }
   };

   private void callLoadFail(String reason) {
      if (!stopTimer()) {
         mInterstitial.loadFailed(reason);
      }
   }

   /**
    * Reset here, as in the banner adapter, so a timeout from an earlier load cannot suppress the
    * outcome of this one.
    */
   private void startTimer() {
      isFailedbyTimeout = false;
      mTimerTask = new TimerTask() {
         @Override
         public void run() {
            // The task runs on the timer thread and moves its work to the UI thread through
            // mActivity.
            mActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  isFailedbyTimeout = true;
                  // Dropping the dialog makes later showAd calls do nothing for this load.
                  appLovinInterstitial = null;
                  new BMAdError(120).printMsg();
                  mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                  LogUtil.write_Log(ApplovinAdapter.AL_TAG, "timer failed");
               }
            });
         }
      };

      mTimer = new Timer();
      mTimer.schedule(mTimerTask, ApplovinAdapter.TIMER_DELAY);
   }

   private boolean stopTimer() {
      if (mTimerTask != null) {
         mTimerTask.cancel();
         mTimerTask = null;
      }

      if (mTimer != null) {
         mTimer.cancel();
         mTimer.purge();
         mTimer = null;
      }

      return isFailedbyTimeout;
   }

   @Override
   public void showAd() {
      // Showing needs a dialog, a loaded state in the module and no show already pending. The show
      // timer starts before showAndRender, so its three seconds include rendering.
      if (appLovinInterstitial != null && mInterstitial.isLoaded() && !isRunningShowTimer) {
         startShowTimer();
         appLovinInterstitial.showAndRender(currentAd);
      }
   }

   @Override
   public boolean isLoaded() {
      // Loaded state is owned by the module, so this adapter keeps no flag of its own.
      return mInterstitial.isLoaded();
   }

   private void startShowTimer() {
      // The task runs on the Timer's own thread, not the UI thread. After 3000 ms it clears the
      // pending flag and reports a show failure, catching NoSuchMethodError from the module call.
      showTimer = new Timer();
      showTimer.schedule(new TimerTask() {
         @Override
         public void run() {
            isRunningShowTimer = false;
            try {
               mInterstitial.showFailed(new BMAdError(140).getMsg());
            } catch (NoSuchMethodError e) {
               e.printStackTrace();
            }
         }
      }, 3000);
      isRunningShowTimer = true;
   }

   private void stopShowTimer() {
      // The timer is cancelled but the field stays set, so repeated calls only cancel it again.
      if (showTimer != null) {
         showTimer.cancel();
         isRunningShowTimer = false;
      }
   }

}
