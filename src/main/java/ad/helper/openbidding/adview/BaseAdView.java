/*
 * Holds a zone id, a context or Activity and a BidmadManager, and creates and configures the
 * AdViewModule that does the loading. load, interval, lifecycle and listener calls are passed on
 * to that module. Until setObject runs, mAdView is null and those calls do nothing, except load,
 * which still reports an error when initialization has not finished. setObject needs mBidmadMgr,
 * which setActivity or setContext creates.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.adview.AdViewListener;

import java.util.HashMap;
import java.util.Map;

public class BaseAdView {

    protected AdViewModule mAdView;
    /**
     * Static, so one map is shared by every BaseAdView in the process.
     */
    protected static Map<String, BaseAdView> mInstanceMap = new HashMap<>();
    protected String mZoneid;
    protected AdViewListener mListener;
    protected Activity mActivity;
    protected Context mContext;
    protected BidmadManager mBidmadMgr;

    protected BaseAdView(Activity activity, String zoneid) {
        // Chaining to the Activity constructor also creates mBidmadMgr.
        this(activity);
        mZoneid = zoneid;
    }

    protected BaseAdView(Context context, String zoneid) {
        setContext(context);
        mZoneid = zoneid;
    }

    protected BaseAdView(Activity activity) {
        setActivity(activity);
    }

    /**
     * Leaves mActivity, mContext and mBidmadMgr null. setActivity or setContext must run before
     * setObject.
     */
    protected BaseAdView(String zoneid) {
        mZoneid = zoneid;
    }

    protected void setObject() {
        // Without an Activity, the floating view is registered on the first layout change where
        // both right and bottom change. The listener then removes itself, so this happens once.
        if (mActivity == null) {
            mAdView = new AdViewModule(mContext);
            mAdView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if(right != oldRight && bottom != oldBottom) {
                        mBidmadMgr.addFloatingView(v, right, bottom);
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        } else {
            mAdView = new AdViewModule(mActivity);
            // With an Activity, the floating view is registered at once, with no view or size.
            mBidmadMgr.addFloatingView();
        }

        // setAdInfo must come first, because setObhVersion writes to the entry it creates.
        mAdView.setAdInfo(mZoneid);
        mAdView.setObhVersion(Constant.getSDKVersion());
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mBidmadMgr = new BidmadManager(mActivity);
    }

    public void setContext(Context context) {
        mContext = context;
        if(context instanceof Activity) mActivity = (Activity) context;

        mBidmadMgr = new BidmadManager(mContext);
    }

    public void setListener(AdViewListener listener) {
        mListener = listener;
        // Has effect only after setObject. The wrapper reads mListener at event time, so a later
        // setListener call changes the target.
        if (mAdView != null) {
            mAdView.setAdViewListener(new AdViewListener() {
                @Override
                public void onLoadAd() {
                    if (mListener != null) {
                        mListener.onLoadAd();
                    }
                }

                @Override
                public void onLoadFailAd(BMAdError bidmadError) {
                    if (mListener != null) {
                        mListener.onLoadFailAd(bidmadError);
                    }
                }

                @Override
                public void onClickAd() {
                    if (mListener != null) {
                        mListener.onClickAd();
                    }
                }
            });
        }
    }

    public void load() {
        // Loading starts only after BaseAuthTask reports initialization. Otherwise error 100 goes
        // to the listener, if one is set.
        if(BaseAuthTask.getInitStatus()) {
            if (mAdView != null) {
                mAdView.load();
            }
        } else {
            BMAdError e = new BMAdError(100).printMsg();
            if(mListener != null) {
                mListener.onLoadFailAd(e);
            }
        }
    }

    public void onceload() {
        if (mAdView != null) {
            // Unlike load, this skips the initialization check.
            mAdView.onceLoad();
        }
    }

    public void setInterval(int interval_sec) {
        if (mAdView != null) {
            mAdView.setInterval(interval_sec);
        }
    }

    public void onResume() {
        if(mAdView != null) {
            mAdView.onResume();
        }
    }

    public void onPause() {
        if(mAdView != null) {
            mAdView.onPause();
        }
    }

    public View getView() {
        return mAdView;
    }
}
