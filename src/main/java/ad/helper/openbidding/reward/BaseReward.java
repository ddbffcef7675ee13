package ad.helper.openbidding.reward;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.reward.RewardListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared base for reward ads in one zone; subclasses add engine bridges, and mInstanceMap holds
 * one instance per zone id.
 */
public class BaseReward {

    protected static Map<String, BaseReward> mInstanceMap = new HashMap<>();

    protected Activity mActivity;
    protected Context mContext;
    protected RewardModule mReward;
    protected String mZoneid;
    protected static boolean sAutoReload = true;
    protected RewardListener mListener;
    protected BidmadManager mBidmadMgr;

    protected BaseReward(Activity activity) {
        setActivity(activity);
    }

    /**
     * This constructor leaves mActivity and mBidmadMgr null, so setActivity must run before
     * setObject, load or show.
     */
    protected BaseReward(String zoneid) {
        mZoneid = zoneid;
    }

    protected BaseReward(Activity activity, String zoneid) {
        this(activity);
        mZoneid = zoneid;
    }

    public void setActivity(Activity activity){
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mBidmadMgr = new BidmadManager(mActivity);
    }

    public void setContext(Context context) {mContext = context;}

    protected void setObject () {

        // A preloaded module for this zone is taken once and removed from the cache, so later
        // calls build a fresh module; it keeps its preload settings and is not reconfigured here.
        if(AdPrecedency.preloadedReward.get(mZoneid) != null) {
            mReward = AdPrecedency.preloadedReward.get(mZoneid);
            AdPrecedency.preloadedReward.remove(mZoneid);
            return;
        }

        mReward = new RewardModule(mActivity);
        mReward.setAdInfo(mZoneid);
        mReward.setObhVersion(Constant.getSDKVersion());
    }

    public void setListener(final RewardListener listener) {
        mListener = listener;

        if(mReward != null) {
            mReward.setRewardListener(new RewardListener() {

                @Override
                public void onLoadAd() {
                    if(mListener != null) {mListener.onLoadAd();}
                }

                @Override
                public void onShowAd() {
                    if(mListener != null) {mListener.onShowAd();}
                    // With auto-reload on, the next ad starts loading as soon as this one is
                    // shown.
                    if(sAutoReload) { load(); };
                }

                @Override
                public void onLoadFailAd(BMAdError error) {
                    if(mListener != null) {mListener.onLoadFailAd(error);}
                }

                @Override
                public void onShowFailAd(BMAdError error) {
                    if(mListener != null) {mListener.onShowFailAd(error);}
                }

                @Override
                public void onCompleteAd() {
                    if(mListener != null) {mListener.onCompleteAd();}
                }

                @Override
                public void onCloseAd() {
                    if(mListener != null) {mListener.onCloseAd();}
                }

                @Override
                public void onClickAd() {
                    if(mListener != null) {mListener.onClickAd();}
                }

                @Override
                public void onSkipAd() {
                    if(mListener != null) {mListener.onSkipAd();}
                }
            });
        }
    }

    /**
     * 리워드 광고 소재를 불러오는 함수입니다.
     * 광고 로드 후 가져온 광고를 표시하기 위해서는 show를 호출해야 합니다.
     */
    public void load() {
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError error = new BMAdError(100).printMsg();
            if (mListener != null) { mListener.onLoadFailAd(error); }
            return;
        }
        // When the user has changed, the module is rebuilt and the stored listener is wrapped
        // again before loading.
        if(AdOption.getInstance().isChangedUser()) {
            setObject();
            setListener(mListener);
        }
        if(mReward != null) { mReward.load(); }
        mBidmadMgr.addFloatingView();
    }

    /**
     * 리워드 광고를 화면에 표시하는 함수입니다.
     * 리워드 광고는 load를 통해 광고 소재를 가져온 다음에 show를 호출하면 화면에 리워드 광고가 표시됩니다.
     * 화면에 광고를 표시하기 전에 load를 통해 가져온 광고 소재가 있는지 확인하기 위한 isLoaded함수를 활용해야 합니다.
     */
    public void show() {
        if(mReward != null) {
            if(isLoaded()) {mReward.show();}
            else {load();}
        }
    }

    /**
     * 리워드 광고의 load 여부를 확인하는 함수입니다.
     *
     * @return load 성공 여부를 반환합니다.
     */
    public boolean isLoaded() {
        if(mReward != null) { return mReward.isLoaded(); }
        return false;
    }

    protected void setBaseReward(RewardModule reward){
        mReward = reward;
    }

    protected RewardModule getBaseReward() {
        return mReward;
    }

    /**
     * 리워드 광고 load 완료 후, show 이후 자동 재로드를 설정합니다.
     * true일 경우 load 후 show 한 경우 자동으로 다시 광고를 불러옵니다.
     * false일 경우 load 후 show 한 경우 따로 load를 해 주어야 합니다.
     *
     * @param autoReload 자동 load 여부를 판별합니다.(default : true)
     */
    public static void setAutoReload(boolean autoReload) { sAutoReload = autoReload; }
}
