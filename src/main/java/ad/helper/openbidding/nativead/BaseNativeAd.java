/*
 * Wraps a NativeAdModule view for one zone id and only loads it once the SDK is initialized. A
 * constructor records the context or activity and creates a BidmadManager. setObject then builds
 * the module, which every later call except setListener and removeNativeAdView dereferences, so
 * setObject must run first. load reports an uninitialized SDK to the stored listener instead of
 * loading. getNativeLayout hands out the module itself as a FrameLayout for callers to place.
 */
package ad.helper.openbidding.nativead;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.initialize.BaseAuthTask;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.nativead.NativeAdModule;
import com.prilatec.sdk.nativead.NativeListener;

import java.util.HashMap;
import java.util.Map;

public class BaseNativeAd {

    protected static Map<String, BaseNativeAd> mInstanceMap = new HashMap<String, BaseNativeAd>();

    protected String mZoneId;
    protected Context mContext;
    protected Activity mActivity;
    protected NativeAdModule mNativeAd;
    protected BidmadManager mBidmadMgr;
    protected NativeListener mListener;


    public BaseNativeAd(Activity activity, String zoneId) {
        this(activity);
        mZoneId = zoneId;
    }

    public BaseNativeAd(Context context, String zoneId) {
        this(context);
        mZoneId = zoneId;
    }

    /**
     * The application context goes to mContext, while the activity itself is used for the module
     * and the BidmadManager.
     */
    public BaseNativeAd(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mBidmadMgr = new BidmadManager(mActivity);
    }

    public BaseNativeAd(Context context) {
        mContext = context;
        // Only an Activity context sets mActivity; any other context leaves it null, and setObject
        // later uses that null to choose the floating-view path.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        mBidmadMgr = new BidmadManager(mContext);
    }

    public void setAdInfo(String _zoneId) { mNativeAd.setAdInfo(_zoneId); }

    /**
     * Events are forwarded only when the module already exists. If this is called before
     * setObject, the listener is just kept in mListener, where load uses it to report the init
     * failure.
     */
    public void setListener(final NativeListener listener) {
        mListener = listener;

        if(mNativeAd != null) {
            mNativeAd.setNativeListener(new NativeListener() {
                @Override
                public void onLoadAd() {
                    listener.onLoadAd();
                }

                @Override
                public void onLoadFailAd(BMAdError error) {
                    listener.onLoadFailAd(error);
                }

                @Override
                public void onClickAd() {
                    listener.onClickAd();
                }
            });
        }
    }

    protected void setObject() {
        // Without an activity the floating view cannot be added up front, so it is added once the
        // ad view is attached to a window, with that View passed along. With an activity it is
        // added right away.
        if (mActivity == null) {
            mNativeAd = new NativeAdModule(mContext);
         // 액티비티가 없으므로 광고 view 가 window 에 붙을 때 floating view 를 추가합니다.
         mNativeAd.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
              @Override
              public void onViewAttachedToWindow(View v) {
                  mBidmadMgr.addFloatingView(v);
              }

              @Override
              public void onViewDetachedFromWindow(View v) {

              }
          });
        } else {
            mNativeAd = new NativeAdModule(mActivity);
            mBidmadMgr.addFloatingView();
        }

        mNativeAd.setAdInfo(mZoneId);
        mNativeAd.setObhVersion(Constant.getSDKVersion());
    }

    public void setViewForInteraction(int detailLayout, int mainImageView, int iconImageView, int bodyTextView, int titleTextView, int actionTextView) {
        mNativeAd.setViewForInteraction(detailLayout, mainImageView, iconImageView, bodyTextView, titleTextView, actionTextView);
    }

    public void load() {
        // Before SDK initialization no request is made: error code 100 goes to onLoadFailAd if a
        // listener is set, and otherwise the call does nothing.
        if (!BaseAuthTask.getInitStatus()) {
            BMAdError error = new BMAdError(100).printMsg();
            if (mListener != null) { mListener.onLoadFailAd(error); }
            return;
        }
        mNativeAd.load();
    }

    public FrameLayout getNativeLayout() {
        return mNativeAd;
    }

    public void onPause() {
        mNativeAd.onPause();
    }

    public void removeNativeAdView() {
        // Detaching the view from whatever parent holds it lets it be added to another container
        // later, since Android allows a view only one parent.
        if(mNativeAd != null && mNativeAd.getParent() != null) {
            ((ViewGroup)mNativeAd.getParent()).removeView(mNativeAd);
        }
    }
}
