/*
 * Runs an app-open ad waterfall over a list of AdEntry candidates and relays the results to one
 * AppOpenListener. load() moves loadStatus from IDLE to LOADING and hands the first candidate to
 * callAdNetwork. On the first attempt callAdNetwork applies AdWeight, then builds an AppOpenBidmad
 * adapter for the chosen network by reflection. loadFailed() advances nFailCount through mAdList
 * until a candidate succeeds or the list runs out, and loadAd() marks LOADED and stamps loadTime.
 * show() refuses an ad loaded more than adRefreshHour hours ago, and showAd() or showFailed()
 * return the state to IDLE so the next load() starts a new waterfall.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;

public class AppOpenModule {

    private DeviceInfo info;
    /**
     * Rebuilt on every attempt in callAdNetwork; show() calls showAd on whichever adapter was
     * built last.
     */
    private AppOpenBidmad AdNetworkAdapter = null;
    private AppOpenListener mAppOpenListener = null;

    private Activity mActivity;
    private Context mContext;

    protected AdEntry mAdinfo;
    protected ARPMEntry labelInfo;
    protected List<AdEntry> mAdList;
    protected ARPMLabel mArpmLabel;

    /**
     * Index into mAdList of the candidate being tried; callAdNetwork reads a value below 1 as the
     * first, weighted attempt.
     */
    private int nFailCount = 0;
    public String nSuccesCode = "-1";

    private long loadTime = 0;
    /**
     * show() treats ads older than this many hours as expired; 3 hours is 10,800,000 ms.
     */
    private int adRefreshHour = 3; // hour
    /**
     * Holds the name string of IDLE, LOADING or LOADED, always compared with equals.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    /**
     * show() only logs and returns while this is true.
     */
    public boolean isShowingAd = false;

    public AppOpenModule(Activity activity) {
        setActivity(activity);
        init();
    }

    public void setAdInfo(String zoneId) {
        mAdinfo = new AdEntry(zoneId);
    }

    public void setActivity(Activity activity) {
        // A null activity causes a NullPointerException that is caught and logged, leaving
        // mContext null for init().
        try {
            this.mActivity = activity;
            this.mContext = activity.getApplicationContext();
        } catch (Exception e) {
            LogUtil.write_Log("", "setActivity Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    protected void init() {
        try {
            // DeviceInfo is built from the application context taken in setActivity, so
            // setActivity must run before init.
            info = new DeviceInfo(mContext);
            info.getDeviceInfo();
        } catch (Exception e) {
            LogUtil.write_Log("", "BaseAppOpen initUI error : " + e.toString());
        }
    }

    /**
     * Only IDLE starts a new waterfall; a call while LOADING does nothing, and a call once LOADED
     * only replays onLoadAd. The entry's fields are copied into mAdinfo, but mAdinfo is then
     * replaced by arrData.get(0), so that element is what reaches callAdNetwork. An empty
     * arrData throws IndexOutOfBoundsException here.
     */
    public void load(AdEntry entry, List<AdEntry> arrData) {
        if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
            loadStatus = ADS.LOADSTATUS.LOADING.getName();
            setAdInfo(entry.getZoneid());
            mAdinfo.setAdid(entry.getAdid());
            mAdinfo.setUuid(entry.getUuid());
            mAdinfo.setObhversion(entry.getObhversion());
            mAdList = arrData;
            // Reset before indexing so each new waterfall starts from the first candidate,
            // whatever a previous run left behind.
            nFailCount = 0;
            mAdinfo = arrData.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else if (isLoaded()) {
            loadAd();
        }
    }

    /**
     * An ad that has expired is not shown; only onExpireAd fires, and loadStatus goes back to IDLE
     * so the next load() fetches a fresh ad.
     */
    public void show() {
        if (isShowingAd == true) {
            LogUtil.write_Log("", "BaseAppOpen already AD Showing ");
        } else {
            // Expired means more than adRefreshHour hours since loadTime. While loadTime is still
            // 0, the difference is the whole epoch time, so the check is true.
            if (isRefreshAD()) {
                String LOG_TAG = "";
                LogUtil.write_Log(LOG_TAG, "BaseAppOpen AD Expired");
                loadStatus = ADS.LOADSTATUS.IDLE.getName();
                if (mAppOpenListener != null) mAppOpenListener.onExpireAd();
                return;
            }
            if (AdNetworkAdapter != null) AdNetworkAdapter.showAd();
        }
    }

    public boolean isLoaded() {
        boolean isloaded = false;
        if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) isloaded = true;
        return isloaded;
    }

    public void setAppOpenListener(AppOpenListener appOpenListener) {
        mAppOpenListener = appOpenListener;
    }

    public void loadAd() {
        // Only the first success of a load stamps loadTime and sends the load log. A repeat call,
        // as from load() while LOADED, just fires onLoadAd again and does not reset the expiry
        // clock.
        if (!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
            loadTime = new java.util.Date().getTime();
        }
        if (mAppOpenListener != null) mAppOpenListener.onLoadAd();
    }

    public void showAd() {
        // Returning to IDLE on show lets the next load() fetch a new ad instead of replaying
        // onLoadAd.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), mAdinfo);
        if (mAppOpenListener != null) mAppOpenListener.onShowAd();
    }

    public void loadFailed(String result) {
        // Counts the failed candidate, then tries the next one. With three entries, failures at
        // indexes 0, 1 and 2 bring the count to 3, which ends the waterfall.
        nFailCount++;
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), result, mAdinfo);
        if (nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            // List exhausted: reset to IDLE, log a no-show, report error 111 and clear the counter
            // for the next load.
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);
            if (mAppOpenListener != null) mAppOpenListener.onLoadFailAd(new BMAdError(111).printMsg());
            nFailCount = 0;
        }
    }

    public void loadClose() {
        if (mAppOpenListener != null) mAppOpenListener.onCloseAd();
    }

    public void showFailed(String msg) {
        // A failed show also frees the module for a new load().
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), mAdinfo);
        if (mAppOpenListener != null)
            mAppOpenListener.onShowFailAd(new BMAdError(302).printMsg(mAdinfo.getAdtype(), msg));
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // True once more than numHours hours have passed since loadTime; for numHours 3 the limit
        // is 10,800,000 ms.
        long dateDifference = (new java.util.Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference > (numMilliSecondsPerHour * numHours));
    }

    public boolean isRefreshAD() {
        return wasLoadTimeLessThanNHoursAgo(adRefreshHour);
    }


    private void callAdNetwork(String nAdType) {

        try {


            // A count below 1 marks the first attempt of a waterfall, where AdWeight may pick a
            // different candidate in place of mAdinfo.
            if (nFailCount < 1) {//포함되면 Weight대상
                AdWeight adWeight = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_APPOPEN.getName());
                AdEntry weightEntry = adWeight.applyWeight(mAdinfo, 0);
                LogUtil.write_Log("AdWeight", "getOrder : " + mAdinfo.getOrder());
                if (weightEntry == null) {
                    // No weighted pick: jumping to the last index makes loadFailed raise the count
                    // to mAdList.size() and end the waterfall at once. With 4 entries the count
                    // goes from 3 to 4.
                    nFailCount = mAdList.size() - 1;
                    mAdinfo = mAdList.get(nFailCount);
                    new BMAdError(114).printMsg();
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    return;
                } else {
                    LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
                    // Later failures continue from the weighted entry's position in the list, not
                    // from index 0.
                    nFailCount = weightEntry.getWeightorder();

                    mAdinfo = weightEntry;
                    nAdType = weightEntry.getAdtype();
                }
            } else {
                //재시도 호출일 경우 요청로그를 남김
                ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
            }


            Reflection<AppOpenBidmad> reflection = new Reflection<AppOpenBidmad>();

            // The adapter class is resolved by network type and must expose a constructor taking
            // this module, an AdEntry and an ARPMEntry.
            String adNetworkPath = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.APPOPEN.VALUE, nAdType);
            Constructor constructor = Reflection.getConstructor(adNetworkPath, AppOpenModule.class, AdEntry.class, ARPMEntry.class);
            Object[] params = new Object[]{this, mAdinfo, labelInfo};
            AdNetworkAdapter = reflection.createInstance(constructor, params);
            // A class that cannot be instantiated yields null, which is turned into an exception
            // so the catch below moves on to the next candidate.
            if (AdNetworkAdapter == null) {
                throw new Exception(adNetworkPath + " is not supported!!");
            }
            AdNetworkAdapter.loadAd();

        } catch (Exception e) {
            // Any failure while building or loading the adapter is logged as error 115 and treated
            // like a network load failure, advancing the waterfall.
            new BMAdError(115).printMsg(null, e.getMessage());
            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

    }


}
