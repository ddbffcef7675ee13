/*
 * Preloads reward and interstitial ads in the priority order fetched for a site. submit runs
 * SiteApiTask, then takeOrder passes each ad type's sorted list to a relay method. That method
 * loads one ad, waits for its load or load-failure callback, removes that entry and recurses, so
 * loads run one at a time. Modules go into static maps keyed by site id for later lookup, and a
 * per-instance flag turns true once a list is used up.
 */
package ad.helper.openbidding.initialize.preload;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.interstitial.InterstitialModule;
import ad.helper.openbidding.reward.RewardModule;

import android.app.Activity;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.reward.RewardListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdPrecedency {

    private Activity mActivity = null;
    private String mSiteid = null;
    /**
     * Shared by all instances; the first module created for a site id stays, and later ones for
     * the same id are not stored.
     */
    public static Map<String, InterstitialModule> preloadedInterstitial = new HashMap<>();
    public static Map<String, RewardModule> preloadedReward = new HashMap<>();
    /**
     * Set only after the whole list has been worked through, whatever each load's outcome; a list
     * that is empty from the start never sets it, because takeOrder skips the relay.
     */
    public boolean isRewardPreloaded = false;
    public boolean isInterstitialPreloaded = false;

    protected AdPrecedency(Activity activity, String _siteid) {
        mActivity = activity;
        mSiteid = _siteid;
    }

    /**
     * Both ad types start from the same reply. A failed site request gives an empty map, so each
     * takeOrder lookup finds no list and only logs.
     */
    public void submit(){
        SiteApiTask siteTask = new SiteApiTask();
        siteTask.execute(mSiteid).subscribe(
                map -> {
                    OBHLog.write("", "siteTask subscribe map : " + map.size());
                    takeOrder("reward", map);
                    takeOrder("interstitial", map);
                },
                e -> OBHLog.write("", "SiteApiTask error - "+e.getMessage())
        );
    }

    /**
     * Looks up the list for key and dispatches it on an io thread; a missing key makes the
     * callable return null, which RxJava sends to the error handler.
     */
    private void takeOrder(String key, Map<String, ArrayList<SiteData>> map) {
        Observable.fromCallable(() -> map.get(key))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(list -> {
                            if(list.size() > 0) {
                                // Dispatch uses the first entry's type rather than key, and a type
                                // matching neither case does nothing.
                                switch (list.get(0).getAdtype()) {
                                    case "reward":
                                        relayReward(list);
                                        break;
                                    case "interstitial":
                                        relayInterstitial(list);
                                        break;
                                }
                            }
                        },
                        e -> {
                            OBHLog.write("", "takeOrder error - " + e.getMessage());
                        }
                );
    }

    /**
     * Loads the head of the list; either callback removes it and calls relayReward again on the
     * same list, so entries with orders 1, 2 and 3 give three loads in turn, then the completion
     * log and flag.
     */
    private void relayReward(ArrayList<SiteData> siteDataList) {
        if(siteDataList.size() > 0) {
            final SiteData siteData = siteDataList.get(0);
            RewardModule rewardModule = new RewardModule(mActivity);
            rewardModule.setAdInfo(siteData.getSiteid());
            rewardModule.setObhVersion(Constant.getSDKVersion());
            rewardModule.setRewardListener(new RewardListener() {
                @Override
                public void onLoadAd() {
                    OBHLog.write("", "Reward preload onLoadAd order : " + siteData.getOrder());
                    // Removing before recursing shrinks the list the next call reads; without it
                    // the same entry would be loaded again and again.
                    siteDataList.remove(0);
                    relayReward(siteDataList);
                }

                @Override
                public void onClickAd() {}

                @Override
                public void onSkipAd() {}

                @Override
                public void onLoadFailAd(BMAdError bmAdError) {
                    OBHLog.write("", "Reward preload onLoadFailAd order : " + siteData.getOrder());
                    siteDataList.remove(0);
                    relayReward(siteDataList);
                }

                @Override
                public void onCompleteAd() {}

                @Override
                public void onShowAd() {}

                @Override
                public void onShowFailAd(BMAdError bmAdError) {}

                @Override
                public void onCloseAd() {}
            });
            rewardModule.load();
            // A duplicate site id later in the list still loads but is not kept.
            if(!preloadedReward.containsKey(siteData.getSiteid())) preloadedReward.put(siteData.getSiteid(), rewardModule);
        } else {
            OBHLog.write("", "Preload Reward Complete");
            isRewardPreloaded = true;
        }
    }

    /**
     * Same one-at-a-time chain as relayReward, for interstitial modules.
     */
    private void relayInterstitial(ArrayList<SiteData> siteDataList) {
        if(siteDataList.size() > 0) {
            final SiteData siteData = siteDataList.get(0);
            InterstitialModule interstitialModule = new InterstitialModule(mActivity);
            interstitialModule.setAdInfo(siteData.getSiteid());
            interstitialModule.setObhVersion(Constant.getSDKVersion());
            interstitialModule.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onLoadAd() {
                    OBHLog.write("", "Interstitial preload onLoadAd order new!! : " + siteData.getOrder());
                    siteDataList.remove(0);
                    relayInterstitial(siteDataList);
                }

                @Override
                public void onLoadFailAd(BMAdError bmAdError) {
                    OBHLog.write("", "Interstitial preload onLoadFailAd order : " + siteData.getOrder());
                    siteDataList.remove(0);
                    relayInterstitial(siteDataList);
                }

                @Override
                public void onShowAd() {}

                @Override
                public void onShowFailAd(BMAdError bmAdError) {}

                @Override
                public void onCloseAd() {}
            });
            interstitialModule.load();

            // Keeps only the first interstitial module per site id.
            if(!preloadedInterstitial.containsKey(siteData.getSiteid())) preloadedInterstitial.put(siteData.getSiteid(), interstitialModule);

        } else {
            OBHLog.write("", "Preload Interstitial Complete");
            isInterstitialPreloaded = true;
        }
    }

}
