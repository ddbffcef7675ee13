/*
 * A banner container layout that fetches serving data for one zone, on a timer or once, and hosts
 * the ad view built from each response. load starts a Timer whose task calls reqServingData on the
 * first run and afterwards only while the layout is visible. reqServingData puts the country into
 * mAdinfo and runs a DataParsingTask: on success callBidmadAd replaces the hosted child view, and
 * on failure loadFailed removes the views and resets the first-show flags. onPause stops the
 * timer, and onResume restarts it. setAdInfo must run before setObhVersion, load or onceLoad,
 * because they read mAdinfo.
 */
package ad.helper.openbidding.adview;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.DataParsingTask;
import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Load Bidder SDK and Control
 */
public class AdViewModule extends BaseAdLayout {

    /**
     * Ids come from View.generateViewId in setPlaceCenter and callBidmadAd, and isAdViewEmpty
     * looks them up.
     */
    private int mLoadViewId; //광고 View의 View ID 값
    private int mLoadLayoutId;
    private int bidmadAdViewId;

    private View mLoadView; //광고 View
    private RelativeLayout mLoadLayout; //광고가 보여질 Layout

    private DeviceInfo info;
    protected AdEntry mAdinfo;
    private AdViewListener mAdViewListener = null;
    /**
     * Refresh period in milliseconds, 60 000 by default. setInterval clamps it to 60 000–120 000.
     */
    private long nIntervalTime = 1000L * 60;
    /**
     * Set by onPause, and by loadFailed when a listener exists. onResume restarts loading only
     * while this is true.
     */
    private boolean isFirst = false;

    private boolean isFullBanner = true;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Lets the first timer run request data even when the layout is not visible yet. It is cleared
     * after that request and set again by onPause and loadFailed.
     */
    private boolean isFirstShown = true;

    private Activity mActivity;
    private Context mContext;

    private com.prilatec.sdk.adview.AdViewModule bidmadAdView = null;

    public AdViewModule(Activity activity) {
        // The base layout gets the application context, so getContext() returns it. The Activity
        // is kept apart so callBidmadAd can hand it to the hosted ad view.
        super(activity.getApplicationContext());

        mActivity = activity;
        mContext = activity.getApplicationContext();
        initUI();
    }

    public AdViewModule(Context context) {
        super(context);

        mContext = context;
        // For a non-Activity context mActivity stays null, and callBidmadAd then builds the hosted
        // view from mContext.
        mActivity = (context instanceof Activity) ? (Activity) context : null;
        initUI();
    }

    public void setAdInfo(String zoneid) {
        mAdinfo = new AdEntry(zoneid);
    }

    public void setFullBanner(boolean keyFullBanner) {
        this.isFullBanner = keyFullBanner;
    }

    public boolean isFullBanner() {
        return isFullBanner;
    }

    public void setObhVersion(String obhVersion) {
        // Throws NullPointerException if setAdInfo has not been called first.
        mAdinfo.setObhversion(obhVersion);
    }

    protected void initUI() {
        try {
            // Failures are only logged. reqServingData later reads info for the country code.
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "OBH BaseAdView initUI error : " + e.toString());
        }
    }

    TimerTask mTimerTask;
    Timer mTimer;

    /**
     * Starts periodic refresh; the first run fires immediately (delay 0), then repeats every
     * nIntervalTime ms. Calling again while mTimer exists does nothing, so a later setInterval
     * only takes effect after onPause or setIntervalCancel clears the timer and load runs again.
     */
    public void load() {
        try {
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    public void run() {
                        OBHLog.write("AdmobOpenBiddingHeler", "Ad Visible Status load() : " + isAdVisibility());

                        // Runs on the Timer thread. Example: the first run requests even if the
                        // layout is off screen. Later runs request only if isAdVisibility returns
                        // true.
                        if (isFirstShown || isAdVisibility()) {
                            isFirstShown = false;
                            reqServingData(getContext());
                        }
                    }
                };
            }
            if (mTimer == null) {
                mTimer = new Timer();
                // Delay 0 runs the first request at once. Later runs follow at fixed rate every
                // nIntervalTime, using the value it had when the timer was created.
                mTimer.scheduleAtFixedRate(mTimerTask, 0, nIntervalTime);
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView load error : " + e.toString());
        }
    }

    /**
     * True only when the layout has a parent, getLocalVisibleRect reports some visible area, and
     * its own visibility is VISIBLE.
     */
    private boolean isAdVisibility() {
        ViewParent mParent = getParent();
        if (mParent != null) {
            Rect mRect = new Rect();
            boolean mLocalVisible = this.getLocalVisibleRect(mRect);

            if (mLocalVisible && this.getVisibility() == View.VISIBLE) {
                OBHLog.write("AdmobOpenBiddingHeler", "AD VISIBLE");
                return true;
            } else {
                OBHLog.write("AdmobOpenBiddingHeler", "AD INVISIBLE");
                return false;
            }
        } else {
            return false;
        }
    }

    private void removeVisibilityObserver() {
        this.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    //외부 호출시
    public void onceLoad() {
        try {
            // One request with no timer and no visibility check. isFirstShown is left unchanged.
            reqServingData(getContext());
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAdView onceLoad error : " + e.toString());
        }
    }

    /**
     * 무한 배너 새로고침시 호출한다. 60~120 단위로 입력시 60초 ~ 120초를 min-max lock 한다.
     */
    public void setInterval(int interval_time) {
        // Example: 90 gives 90 000 ms, 30 gives 60 000 ms, and 200 gives 120 000 ms. Inside 60–120
        // the int product cannot overflow.
        if (interval_time > 120) {
            nIntervalTime = 1000L * 120;
        } else if (interval_time < 60) {
            nIntervalTime = 1000L * 60;
        } else {
            nIntervalTime = interval_time * 1000;
        }
    }

    /**
     * 배너 새로고침 중지.
     */
    public void setIntervalCancel() {
        // Cancels the Timer as well, so a later load starts a new one with a new task.
        if (mTimerTask != null) {
            mTimerTask.cancel(); // 타이머 TASK를 멈춘다.
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 기존 광고 View와 Layout을 부모에서 제거한다.
     */
    private void removeAdView() {
        // The hosted view is paused before it is detached. The field keeps its reference, so
        // emptiness is judged by id lookups instead.
        if (bidmadAdView != null) {
            bidmadAdView.onPause();
            removeView(bidmadAdView);
        }

        if(mLoadView != null) {
            // The cast assumes the parent is a ViewGroup.
            ViewGroup mParent = (ViewGroup) mLoadView.getParent();
            if (mParent != null) {
                OBHLog.write("AdmobOpenBiddingHeler", "banner AD removeView.");
                mParent.removeView(mLoadView);
            }
        }

        if (mLoadLayout != null) {
            ViewGroup mParent = (ViewGroup) mLoadLayout.getParent();
            if (mParent != null) {
                OBHLog.write("AdmobOpenBiddingHeler", "banner AD remove Layout.");
                mParent.removeView(mLoadLayout);
            }
        }
    }

    /**
     * 사용자가 지정한 광고 size를 가지고 Center 영역에 배치합니다.
     */
    protected View setPlaceCenter(View loadView, AdEntry adData) {
        // Any earlier ad view and its wrapper layout are detached before the new one is wrapped.
        removeAdView();

        RelativeLayout l = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params;
        int W = 0;
        int H = 0;

        if(isFullBanner()) {
            W = RelativeLayout.LayoutParams.MATCH_PARENT;
            H = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params = new RelativeLayout.LayoutParams(W, H);
            l.setGravity(Gravity.CENTER);
        } else {
            // Width and height are dp strings turned into pixels. Example: "320" at density 2.0
            // gives 640 px. A non-numeric value makes parseInt throw NumberFormatException.
            W = (int) (Integer.parseInt(adData.getWidth()) * getContext().getResources().getDisplayMetrics().density);
            H = (int) (Integer.parseInt(adData.getHeight()) * getContext().getResources().getDisplayMetrics().density);
            params = new RelativeLayout.LayoutParams(W, H);
        }

        l.setLayoutParams(params);
        l.addView(loadView);
        mLoadView = loadView;

        // Fresh ids let isAdViewEmpty find these views among the descendants.
        mLoadViewId = View.generateViewId();
        mLoadView.setId(mLoadViewId);

        mLoadLayout = l;
        mLoadLayoutId = View.generateViewId();
        mLoadLayout.setId(mLoadLayoutId);

        return l;
    }

    protected void loadClose() { }

    public void setAdViewListener(AdViewListener listener) {
        this.mAdViewListener = listener;
    }

    public AdViewListener getAdViewListener() {
        return this.mAdViewListener;
    }

    protected void loadSuccess(AdEntry adData) {
        // The load log is sent before the listener is told.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adData);

        if (mAdViewListener != null) {
            mAdViewListener.onLoadAd();
        }
    }

    protected void loadClicked(AdEntry adData) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adData);

        if (mAdViewListener != null) {
            mAdViewListener.onClickAd();
        }
    }

    protected void loadFailed(String failType, AdEntry adData) {
        if (adData != null) {  // 응답 데이터가 있었음에도 rendering 실패한 경우
            // Two logs go out: one with the given failure type and one no-show entry.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), failType, adData);
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adData);
        }

        removeAdView();

        // The first-show flags are reset only when a listener is set, so without one the next
        // timer run still waits for visibility.
        if (mAdViewListener != null) {
            OBHLog.write("AdmobOpenBiddingHeler","AdViewListener.onFailedAd : ");
            isFirst = true;
            isFirstShown = true;
            // The listener always gets error code 111, whatever failType was.
            mAdViewListener.onLoadFailAd(new BMAdError(111).printMsg());
        }
    }

    private void callBidmadAd(final AdViewModule baseOBAdView, List<AdEntry> adList) {
        // Clears the previous hosted view before the replacement is built.
        removeAdView();
        com.prilatec.sdk.adview.AdViewModule bidmadAdView;

        if (getCurrentActivity() != null) {
            bidmadAdView = new com.prilatec.sdk.adview.AdViewModule(getCurrentActivity());
        } else {
            bidmadAdView = new com.prilatec.sdk.adview.AdViewModule(getCurrentContext());
        }

        bidmadAdView.setFullBanner(isFullBanner());
        // Each event reads baseOBAdView's listener when it fires, so a listener set after loading
        // still receives later callbacks.
        bidmadAdView.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
                AdViewListener mListener = baseOBAdView.getAdViewListener();
                if (mListener != null) {
                    mListener.onLoadAd();
                }
            }

            @Override
            public void onLoadFailAd(BMAdError bidmadError) {
                AdViewListener mListener = baseOBAdView.getAdViewListener();
                if (mListener != null) {
                    mListener.onLoadFailAd(bidmadError);
                }
            }

            @Override
            public void onClickAd() {
                AdViewListener mListener = baseOBAdView.getAdViewListener();
                if (mListener != null) {
                    mListener.onClickAd();
                }
            }
        });

        // Replaces any version set through setObhVersion with Constant.getSDKVersion() before the
        // entries are handed over.
        mAdinfo.setObhversion(Constant.getSDKVersion());
        bidmadAdView.load(mAdinfo, adList);

        addView(bidmadAdView);

        // The local variable shadows the field, so the field is assigned only after the new view
        // is added as a child.
        this.bidmadAdView = bidmadAdView;
        this.bidmadAdViewId = View.generateViewId();
        this.bidmadAdView.setId(bidmadAdViewId);
    }

    public void onPause() {
        OBHLog.write("AdmobOpenBiddingHeler", "onPause : " + (getContext() != null));
        // Resets both first-show flags, so the next load requests data at once even if the layout
        // is hidden.
        if (getContext() != null) {
            isFirst = true;
            isFirstShown = true;
            removeVisibilityObserver();

            if(bidmadAdView != null) bidmadAdView.onPause();
            if (mTimerTask != null) {
                mTimerTask.cancel(); // 타이머 TASK를 멈춘다.
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                // purge drops cancelled tasks from the timer's queue before the reference is
                // released.
                mTimer.purge();
                mTimer = null;
            }
        }
    }

    public void onResume() {
        // onPause runs first because load skips creating a timer while mTimer is still set.
        if (getContext() != null && isFirst) {
            onPause();
            load();
        }
    }

    // 서버에 서빙 데이터 요청
    private void reqServingData(Context context) {
        String country = info.getCountry();
        // The device country is upper-cased before it is stored on the entry sent with the
        // request.
        mAdinfo.setCountry(country.toUpperCase());

        DataParsingTask dataParsingTask = new DataParsingTask(ADS.ADTYPE.TYPE_BANNER.getName(), mAdinfo, context, new DataParsingTask.DataParsingTaskCallback() {
            @Override
            public void complete(List<AdEntry> resList) {
                // Runs callBidmadAd with the parsed entry list.
                callBidmadAd(AdViewModule.this, resList);
            }

            @Override
            public void fail() {
                new BMAdError(113).printMsg(null, "Banner Ad Data Parsing Failed");
                // Null adData makes loadFailed skip the server logs but still clear the views and
                // notify the listener.
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
            }
        });

        dataParsingTask.start();
    }

    public boolean isAdViewEmpty() {
        // True only when none of the three stored ids resolves to a view under this layout.
        return (findViewById(bidmadAdViewId) == null &&
                findViewById(mLoadViewId) == null &&
                findViewById(mLoadLayoutId) == null);
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public Context getCurrentContext() {
        return mContext;
    }

}
