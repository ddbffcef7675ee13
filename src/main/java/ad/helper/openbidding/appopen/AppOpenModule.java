/*
 * Wraps a single app-open ad zone in a small state machine (IDLE, LOADING, LOADED) kept as
 * status-name strings. A load from IDLE asks DataParsingTask for served entries for the zone, then
 * hands them to the SDK's own app-open module; that module's listener writes loadStatus and
 * loadTime back here and forwards each event to this object's listener. Showing goes through the
 * SDK module only after an expiry check based on loadTime. Construction must bind an activity
 * before init, because DeviceInfo is built from the application context.
 */
package ad.helper.openbidding.appopen;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.DataParsingTask;
import com.prilatec.sdk.appopen.AppOpenListener;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.Date;
import java.util.List;

public class AppOpenModule {
    private AppOpenListener mAppOpenListener = null;
    private DeviceInfo info;
    private Context mContext;
    private Activity mActivity;
    protected AdEntry mAdinfo;
    /**
     * Reset to "-1" before each served-data request.
     */
    protected String nSuccesCode = "-1";
    /**
     * Milliseconds since the epoch of the latest load; while it is 0 the expiry check always
     * reports true.
     */
    private long loadTime = 0;
    /**
     * Age limit for a loaded ad: 3 hours is 3 × 3,600,000 = 10,800,000 ms.
     */
    private int adRefreshHour = 3;
    /**
     * Compared with equals against ADS.LOADSTATUS names, so it must only ever hold one of those
     * names.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    protected boolean isShowingAd = false;

    /**
     * The SDK module that really loads and shows; null until served entries arrive, and cleared
     * again on expiry.
     */
    private com.prilatec.sdk.appopen.AppOpenModule mBidmadAppopen;

    /**
     * setActivity runs first so mContext is set when init builds DeviceInfo from it.
     */
    public AppOpenModule(Activity activity) {
        setActivity(activity);
        init();
    }

    /**
     * Must be called before setObhVersion or load, both of which dereference mAdinfo.
     */
    public void setAdInfo(String strZoneId) {
        mAdinfo = new AdEntry(strZoneId);
    }

    /**
     * With a null activity, mActivity becomes null, getApplicationContext throws and is caught,
     * and mContext keeps its earlier value.
     */
    public void setActivity(Activity activity) {
        try {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setObhVersion(String obhversion) {
        mAdinfo.setObhversion(obhversion);
    }

    protected void init() {
        try {
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    /**
     * From IDLE this starts a request; while LOADING the call does nothing; when LOADED it only
     * re-sends onLoadAd through loadAd, without a new request.
     */
    public void load() {
        try {
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                reqServingData(mContext);
            } else {
                if (isLoaded()) {
                    loadAd();
                }
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen load error : " + e.toString());
        }
    }

    /**
     * Order matters: a showing ad blocks re-entry, then an expired ad is dropped (back to IDLE, so
     * the next load requests again) and reported instead of shown, and only then is the SDK asked. If loadTime is still 0 the age is huge, so an ad
     * never loaded also reports expiry.
     */
    public void show() {
        if (isShowingAd) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen already AD Showing ");
            return;
        }

        if (isRefreshAD()) {
            OBHLog.write("AdmobOpenBiddingHeler", "BaseAppOpen AD Expired");
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            mBidmadAppopen = null;
            if (mAppOpenListener != null)
                mAppOpenListener.onExpireAd();
            return;
        }

        // Null until served data arrives; the SDK module's own isLoaded is a second guard.
        if (mBidmadAppopen != null) {
            if (mBidmadAppopen.isLoaded()) {
                mBidmadAppopen.show();
            }
        }
    }

    public boolean isLoaded() {
        boolean isloaded = false;
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
            isloaded = true;
        }

        return isloaded;
    }

    public void setAppOpenListener(AppOpenListener listener) {
        mAppOpenListener = listener;
    }

    public AppOpenListener getAppOpenListener() {
        return mAppOpenListener;
    }

    /**
     * The guard makes repeated calls log a load and stamp loadTime only once per load, while the
     * listener is told on every call.
     */
    protected void loadAd() {
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
            loadTime = (new Date()).getTime();
        }

        if (mAppOpenListener != null) {
            mAppOpenListener.onLoadAd();
        }
    }

    protected void showAd() {
        // Back to IDLE, so the next load requests a fresh ad.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), mAdinfo);

        if (mAppOpenListener != null) {
            mAppOpenListener.onShowAd();
        }
    }

    /**
     * Sends the given log type, then a no-show log, and returns to IDLE so a later load can retry.
     */
    protected void loadFailed(String strType) {
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), strType, mAdinfo);
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);
        loadStatus = ADS.LOADSTATUS.IDLE.getName();

        if (mAppOpenListener != null) {
            BMAdError msg = new BMAdError(111);
            mAppOpenListener.onLoadFailAd(msg.printMsg());
        }
    }

    /**
     * A new SDK module is built for each set of entries. Its listener mirrors every event into
     * loadStatus and loadTime and then reads baseOBAppOpen's listener at event time, so a listener
     * set after this call still receives the events.
     */
    private void callBidmadAd(@NonNull AppOpenModule baseOBAppOpen, @NonNull List<AdEntry> entries) {
        mBidmadAppopen = new com.prilatec.sdk.appopen.AppOpenModule(getCurrentActivity());
        mBidmadAppopen.setAppOpenListener(new AppOpenListener() {
            @Override
            public void onLoadAd() {
                loadTime = (new Date()).getTime();
                loadStatus = ADS.LOADSTATUS.LOADED.getName();

                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onLoadAd();
                }
            }

            @Override
            public void onShowAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onShowAd();
                }
            }

            @Override
            public void onLoadFailAd(BMAdError bmAdError) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onLoadFailAd(bmAdError);
                }
            }

            @Override
            public void onShowFailAd(BMAdError adError) {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onShowFailAd(adError);
                }
            }

            @Override
            public void onCloseAd() {
                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onCloseAd();
                }
            }

            @Override
            public void onExpireAd() {
                loadStatus = ADS.LOADSTATUS.IDLE.getName();

                AppOpenListener baseAppOpenListener = baseOBAppOpen.getAppOpenListener();
                if (baseAppOpenListener != null) {
                    baseAppOpenListener.onExpireAd();
                }
            }
        });

        // Overwrites any version set through setObhVersion with the SDK version.
        mAdinfo.setObhversion(Constant.getSDKVersion());
        mBidmadAppopen.load(mAdinfo, entries);
    }


    protected void loadClose() {
        if (mAppOpenListener != null) {
            mAppOpenListener.onCloseAd();
        }
    }

    // True once more than numHours have passed since the last load
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: 2 hours after a load the gap is 7,200,000 ms, which is not above 10,800,000, so
        // the result is false; after 4 hours it is true.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    public boolean isRefreshAD() {
        return wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }

    private void reqServingData(Context context) {
        // Needs init to have produced info, or this throws into load's catch.
        mAdinfo.setCountry(info.getCountry().toUpperCase());
        nSuccesCode = "-1";
        // On success the entries go to callBidmadAd; on failure loadFailed reports to the listener
        // and resets the status.
        DataParsingTask dataTask = new DataParsingTask(ADS.ADTYPE.TYPE_APPOPEN.getName(), mAdinfo, context, new DataParsingTask.DataParsingTaskCallback() {
            @Override
            public void complete(@NonNull List<AdEntry> entries) {
                callBidmadAd(AppOpenModule.this, entries);
            }

            @Override
            public void fail() {
                // This error built from code 113 is only printed; the listener gets the one built
                // from code 111 inside loadFailed.
                BMAdError bmAdError = new BMAdError(113);
                bmAdError.printMsg(null, "Appopen Ad Data Parsing Failed");
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        });
        dataTask.start();
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

}
