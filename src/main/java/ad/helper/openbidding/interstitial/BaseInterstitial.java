/*
 * Wraps one InterstitialModule per zone id for the engine-specific subclasses. setObject takes a
 * preloaded module from AdPrecedency when there is one, and otherwise builds a new one.
 * setListener puts a forwarding listener on that module, which also reloads after a show while
 * sAutoReload is set. load checks BaseAuthTask's init status before touching the module. show
 * displays the ad only when it is loaded, and otherwise starts a load. sAutoReload and
 * mInstanceMap are static and shared by every subclass. load needs mBidmadMgr, so setActivity or
 * an Activity constructor has to run before it.
 */
package ad.helper.openbidding.interstitial;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.interstitial.InterstitialListener;

import java.util.HashMap;
import java.util.Map;

public class BaseInterstitial {
    /**
     * Static, so one setAutoReload call changes reload-after-show for every instance of every
     * subclass.
     */
    protected static boolean sAutoReload = true;
    /**
     * One registry shared by all subclasses' getInstance methods, keyed by zone id, or by the
     * unreal id for UnrealInterstitial.
     */
    protected static Map<String, BaseInterstitial> mInstanceMap = new HashMap<>();

    protected Activity mActivity;
    protected Context mContext;

    protected InterstitialModule mInterstitial;
    protected InterstitialListener mListener;
    protected BidmadManager mBidmadMgr;
    protected String mZoneid;

    protected BaseInterstitial(Activity activity, String zoneid) {
        this(activity);
        mZoneid = zoneid;
    }

    protected BaseInterstitial(Activity activity) {
        setActivity(activity);
    }

    /**
     * Leaves mActivity, mContext and mBidmadMgr null until setActivity is called.
     */
    protected BaseInterstitial(String zoneId) { mZoneid=zoneId; }


    protected void setObject() {
        // A preloaded module is used up: it is removed from the shared map so no other instance
        // takes the same one.
        if (AdPrecedency.preloadedInterstitial.containsKey(mZoneid)) {
            mInterstitial = AdPrecedency.preloadedInterstitial.get(mZoneid);
            AdPrecedency.preloadedInterstitial.remove(mZoneid);
        } else {
            // This branch needs mActivity, so with the String-only constructor setActivity must
            // come first.
            mInterstitial = new InterstitialModule(mActivity);
            mInterstitial.setAdInfo(mZoneid);
            mInterstitial.setObhVersion(Constant.getSDKVersion());
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();

        // Each call creates a new manager, replacing the one tied to the previous Activity.
        mBidmadMgr = new BidmadManager(mActivity);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setListener(InterstitialListener listener) {
        mListener = listener;

        // The wrapper is installed only when a module already exists, so call this after
        // setObject; a module set later carries no wrapper.
        if (mInterstitial != null) {
            mInterstitial.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onLoadAd() {
                    if (mListener != null)
                        mListener.onLoadAd();
                }

                @Override
                public void onShowAd() {
                    if (mListener != null)
                        mListener.onShowAd();

                    if (sAutoReload) {
                        load();
                    }
                }

                @Override
                public void onLoadFailAd(BMAdError error) {
                    if (mListener != null)
                        mListener.onLoadFailAd(error);
                }

                @Override
                public void onShowFailAd(BMAdError error) {
                    if (mListener != null)
                        mListener.onShowFailAd(error);
                }

                @Override
                public void onCloseAd() {
                    if (mListener != null)
                        mListener.onCloseAd();
                }
            });
        }
    }

    public void load() {
        // Before init finishes, the listener gets error code 100 and the module is never asked to
        // load.
        if (!BaseAuthTask.getInitStatus()) {
            if (mListener != null)
                mListener.onLoadFailAd(new BMAdError(100).printMsg());

            return;
        }
        if (mInterstitial != null) {
            mInterstitial.load();
        }
        // Runs even when mInterstitial is null, as long as init has finished.
        mBidmadMgr.addFloatingView();
    }

    public void show() {
        if (mInterstitial != null) {
            if (isLoaded())
                mInterstitial.show();
            else
                load();
        }
    }

    public boolean isLoaded() {
        return mInterstitial != null ? mInterstitial.isLoaded() : false;
    }

    public static void setAutoReload(boolean reload) {
        sAutoReload = reload;
    }
}
