/*
 * Runs an interstitial ad waterfall: load() takes a list of AdEntry candidates, picks a starting
 * entry by weight, and builds a network adapter for it by reflection. The adapter receives this
 * module through its constructor, and the module's public methods (loadAd, loadFailed, showAd,
 * showFailed, loadClose) turn load and show results into logs and InterstitialListener calls. On
 * each failure loadFailed moves to the next list entry until the list runs out. A loadStatus
 * string tracks IDLE, LOADING and LOADED across these calls, and a static flag blocks a second
 * show while one is open.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.List;

public class InterstitialModule extends BaseAdLayout {

    private Activity mActivity;
    private InterstitialBidmad AdNetworkAdapter = null;

    public ARPMLabel mArpmLabel;



    private InterstitialListener mInterstitialListener = null;

    /**
     * Index into mAdList of the entry being tried; callAdNetwork also reads it to tell the first
     * request (below 1) from a fallback.
     */
    private int nFailCount = 0;
    /**
     * Reset to "-1" by showAd and showFailed; nothing in this class sets another value.
     */
    public String nSuccesCode = String.valueOf(-1);

    protected AdEntry mAdinfo;
    protected List<AdEntry> mAdList;
    protected ARPMEntry labelInfo;
    protected String directNo;


    private DeviceInfo info;

    /**
     * Static, so it is shared by every InterstitialModule: while any instance's ad is showing,
     * show() on any instance is refused until loadClose clears it.
     */
    private static boolean isShowing = false;

    private String mFillRate = "";

    /**
     * IDLE becomes LOADING in load() and LOADED in loadAd(). It returns to IDLE on showAd,
     * showFailed or an exhausted list. While LOADING, load() does nothing.
     */
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    public InterstitialModule(Activity activity) {
        // The view base gets the application context; the Activity is kept apart for AdWeight and
        // runOnUiThread.
        super(activity.getApplicationContext());
        this.mActivity = activity;

        initUI();
    }

    @Deprecated
    public InterstitialModule(Context context) {
        super(context);
        if (context instanceof Activity) mActivity = (Activity) context;
        initUI();
    }

    @Deprecated
    public InterstitialModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) mActivity = (Activity) context;
        initUI();
    }

    @Deprecated
    public InterstitialModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity) mActivity = (Activity) context;
        initUI();
    }

    /**
     * load() replaces mAdinfo with an entry from its list, so this entry only matters before a
     * load.
     */
    public void setAdInfo(String zoneid){
        mAdinfo = new AdEntry(zoneid);
        directNo = mAdinfo.getDirectNo();
    }

    /**
     * Writes to the current mAdinfo, which is null until setAdInfo or load has run.
     */
    private void setAge(int age){
        mAdinfo.setAge(age);
    }

    private void setGender(String gender){mAdinfo.setGender(gender);}

    private void setKeyword(String keyword){
        mAdinfo.setKeyword(keyword);
    }

    /**
     * Errors are logged and swallowed, so construction goes ahead even if device info or the
     * AdidTask fails.
     */
    protected void initUI(){
        try{
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();

            new ARPMLabel.AdidTask(this).execute();

        }catch(Exception e) {LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString()); }
    }

    /**
     * The list must be non-empty, since its first entry is read at once.
     */
    public void load(AdEntry info, List<AdEntry> list) {

        if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())){
            loadStatus = ADS.LOADSTATUS.LOADING.getName();

            mAdList = list;
            // Every load starts at the head of the list; callAdNetwork may then jump to the
            // weighted entry.
            nFailCount = 0;
            mAdinfo = mAdList.get(nFailCount);

            // Copies the identifiers from the passed entry onto every candidate, so whichever
            // network ends up tried carries them.
            for (AdEntry entry : mAdList) {
                entry.setAdid(info.getAdid());
                entry.setUuid(info.getUuid());
                entry.setObhversion(info.getObhversion());
            }

            callAdNetwork(mAdinfo.getAdtype());

        }else if(isLoaded()){
            // 이미 광고가 로드되어있는데 다시 load를 요청하면 OnLoad이벤트 보냄
             loadAd();
        }
    }

    public void show() {
        if(isShowing) {
            showFailed("You have already showing the ad. Please wait until close the ad");
            return;
        }

        mFillRate = "";
        if (AdNetworkAdapter != null)
            AdNetworkAdapter.showAd();
    }


    public boolean isLoaded() {
        if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) return true;
        else return false;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mInterstitialListener = listener;
    }


    /**
     * Only the first call after a load logs TYPE_LOAD. A repeat, such as load() on an already
     * loaded module, just fires onLoadAd again.
     */
    public void loadAd() {
        mFillRate = "";

        if(!isLoaded()) {
            loadStatus = ADS.LOADSTATUS.LOADED.getName();

            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
        }

        if (mInterstitialListener != null)
            mInterstitialListener.onLoadAd();
    }

    /**
     * Setting IDLE lets the next load() start a new waterfall while this ad is on screen.
     */
    public void showAd() {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = String.valueOf(-1);
        isShowing = true;

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), mAdinfo);
        if (mInterstitialListener != null)
            mInterstitialListener.onShowAd();
    }

    /**
     * With three entries and a weighted start at index 1, the first failure tries index 2 and the
     * second reaches 3 == size. It then reports error 111 and resets the count.
     */
    public void loadFailed(String result) {
        nFailCount++;

        removeAllViews();
        LogUtil.write_Log("bidmad", mAdinfo.toString());
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), result, mAdinfo);

        if(nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        }
        else {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();

            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);
            if (mInterstitialListener != null)
                mInterstitialListener.onLoadFailAd(new BMAdError(111).printMsg());
            nFailCount = 0;
        }
    }

    /**
     * Clearing the static flag is what lets show() run again on any instance.
     */
    public void loadClose() {
        // 전면 광고 닫기
        isShowing = false;
        if (mInterstitialListener != null)
            mInterstitialListener.onCloseAd();
    }



    /**
     * Resets to IDLE so a later load() can start over.
     */
    public void showFailed(final String msg) {
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = String.valueOf(-1);

        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), mAdinfo);
        // Needs an Activity: the Activity constructor's, or a Context constructor's when that
        // context is one; otherwise mActivity is null and this throws.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInterstitialListener != null)
                        mInterstitialListener.onShowFailAd(new BMAdError(302).printMsg(mAdinfo.getAdtype(), msg));
                }catch (AbstractMethodError error){
                    error.printStackTrace();
                    if (mInterstitialListener != null)
                        mInterstitialListener.onShowAd();
                }
            }
        });


    }

    /**
     * On a fallback, each attempt logs TYPE_REQ before its adapter is built.
     */
    private void callAdNetwork(String adtype) {
        try {

            // 첫 요청일 때만 웨이트 처리
            if(nFailCount<1) {
                AdEntry weightEntry = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_INTERSTITIAL.getName()).applyWeight(mAdinfo,0);

                LogUtil.write_Log("AdWeight","getOrder : "+mAdinfo.getOrder());
                // With no weighted entry, the index jumps to the last entry, so loadFailed's
                // increment reaches the list size and ends the waterfall at once.
                if(weightEntry == null) {
                    nFailCount = mAdList.size() - 1;
                    mAdinfo = mAdList.get(nFailCount);
                    new BMAdError(114).printMsg();
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    return;
                }
                LogUtil.write_Log("AdWeight","weightEntry getOrder : "+weightEntry.getOrder());

                // Later fallbacks go on from the weighted entry's position, not from the list
                // head.
                nFailCount = weightEntry.getWeightorder();
                mAdinfo = weightEntry;
                adtype = weightEntry.getAdtype();
            } else {
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
            }
            String className = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.INTERSTITIAL.VALUE, adtype);

            // The adapter class must have a constructor taking (InterstitialModule, AdEntry,
            // ARPMEntry). labelInfo is passed as-is, and nothing in this class assigns it.
            AdNetworkAdapter = new Reflection<InterstitialBidmad>().createInstance(Reflection.getConstructor(className, InterstitialModule.class, AdEntry.class, ARPMEntry.class), this, mAdinfo, labelInfo);

            if (AdNetworkAdapter != null) {
                AdNetworkAdapter.loadAd();
            } else throw new Exception(className + " is not supported!!");
        } catch (Exception e) {
            // Any failure to build or start the adapter counts as a failed load of this entry and
            // moves the waterfall on.
            new BMAdError(115).printMsg(null, e.getMessage());

            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }


    /**
     * Null when a Context constructor got a non-Activity context.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }

}
