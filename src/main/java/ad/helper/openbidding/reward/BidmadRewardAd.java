/*
 * Exposes the rewarded ad through an Activity-only constructor that calls setObject after the base
 * constructor, and forwards the listener.
 */
package ad.helper.openbidding.reward;

import android.app.Activity;

import com.prilatec.sdk.reward.RewardListener;

/**
 * The app's rewarded ad for one zone.
 */
public class BidmadRewardAd extends BaseReward {

    public BidmadRewardAd(Activity activity, String zoneId) {
        super(activity, zoneId);
        setObject();
    }

    public void setRewardListener(RewardListener listener) {
        setListener(listener);
    }
}
