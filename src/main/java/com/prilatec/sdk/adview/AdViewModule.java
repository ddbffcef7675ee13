/*
 * Runs a banner ad slot. load walks an ordered list of ad entries, builds a network adapter for
 * each by reflection, and waits for the adapter to call back loadSuccess or loadFailed. On the
 * first attempt AdWeight picks the starting entry. Each failure moves nFailCount to the next
 * entry, and once the list runs out a house image (resource id or raw bytes) is shown, or the
 * listener gets an error. Adapters pass their view to setPlaceCenter, which detaches the previous
 * banner and wraps the new one in a centered layout. statusAdCall gates the success and failure
 * callbacks, and onPause tears down the adapter and timers.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * House ad views are added straight into this layout through addView, and initUI and loadHouseAd
 * clear its children with removeAllViews.
 */
public class AdViewModule extends BaseAdLayout {

    private Activity mActivity = null;

    /**
     * Adapter built for the entry now being tried; callAdNetwork replaces it on every attempt, and
     * onPause pauses and destroys it.
     */
    private AdViewBidmad AdNetworkAdapter = null;

    /**
     * The banner view and its centered wrapper from the last setPlaceCenter call, kept so the next
     * call can detach them from their parents.
     */
    private View mLoadView = null;

    private Context mContext = null;

    private RelativeLayout mLoadLayout = null;

    private RelativeLayout mLoadHouseLayout = null;

    private AdViewListener mAdViewListener = null;

    /**
     * Index into mAdList of the entry being tried; weighting may set it on the first call,
     * failures raise it, and a success or an exhausted list resets it to 0.
     */
    private int nFailCount = 0;

    /**
     * Refresh interval in milliseconds, kept within 60000 to 120000 by setInterval.
     */
    private long nIntervalTime = 60000;

    /**
     * Set to false by onPause, which stops loadHouseAd, loadHouseAdInUnity and setPlaceCenter from
     * touching house views afterwards.
     */
    private boolean bHouseAd = true;

    /**
     * Zero means no resource image; loadFailed then falls back to uHouseImg, or reports an error
     * if that is null too.
     */
    private int houseImgResId = 0;

    private byte[] uHouseImg;

    private boolean bPreloadHouseBanner; //배너 House AD 로드

    private boolean isUnity = false;

    private boolean isFirst = false;

    private boolean isFullBanner = true;

    protected AdEntry mAdinfo = null;

    protected ARPMEntry labelInfo = null;

    protected List<AdEntry> mAdList = null;

    private DeviceInfo info = null; //디바이스 정보. 기기 정보를 담아 놓은 객체

    private ImageView mHouseAd = null;

    private String originalZoneId = null;

    /**
     * Keyed by entry ssid; true while a request is pending. loadSuccess and loadFailed ignore
     * callbacks whose ssid is absent, so a second callback after the marker is removed does
     * nothing.
     */
    private Map<String, Boolean> statusAdCall = new HashMap<>();


    Timer mTimer = null;
    TimerTask mTimerTask = null;

    public ARPMLabel mArpmLabel = null;

    /**
     * super receives the application context, so getContext() in this class returns that context,
     * while the Activity is kept separately for getCurrentActivity.
     */
    public AdViewModule(Activity activity) {

        // Application Context 사용
        super(activity.getApplicationContext());
        mActivity = activity;
        mContext = activity.getApplicationContext();

        initUI();
    }

    public AdViewModule(Context context) {
        super(context);

        mContext = context;
        // A non-Activity context leaves mActivity null, so getCurrentActivity can return null.
        mActivity = mContext instanceof Activity ? (Activity) mContext : null;

        initUI();
    }

    public void setAdInfo(String oriZoneid) {
        mAdinfo = new AdEntry(oriZoneid);
        originalZoneId = oriZoneid;
    }

    private void setAge(int mAge) {
        mAdinfo.setAge(mAge);
    }

    private void setGender(String mGender) {
        mAdinfo.setGender(mGender);
    }

    private void setKeyword(String mKeyword) {
        mAdinfo.setKeyword(mKeyword);
    }

    public void setFullBanner(boolean isFullBanner) {
        this.isFullBanner = isFullBanner;
    }
    public boolean isFullBanner() {
        return isFullBanner;
    }

    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            mHouseAd = new ImageView(getContext());
            removeAllViews();

        } catch (Exception ex) {
            LogUtil.write_Log("", "Bidmad BaseAdView initUI error : " + ex.toString());
        }
    }


    public void load(AdEntry adInfo, List<AdEntry> mAdList) {
        setAdInfo(adInfo.getZoneid());
        mAdinfo.setAdid(adInfo.getAdid());
        mAdinfo.setUuid(adInfo.getUuid());
        mAdinfo.setObhversion(adInfo.getObhversion());
        this.mAdList = mAdList;

        /* 1. fail count by order */
        mAdinfo = mAdList.get(nFailCount);
        /* 2. mark this call as pending until it succeeds or fails */
        statusAdCall.put(mAdinfo.getSsid(), true);

        // The outcome arrives asynchronously through loadSuccess or loadFailed, which the adapter
        // calls on this module.
        callAdNetwork(mAdinfo.getAdtype(), mAdinfo);    // 광고 가져 오는 부분(배너)
    }

    /**
     * Takes seconds and clamps them to 60..120 before converting: 30 gives 60000 ms, 90 gives
     * 90000 ms, 200 gives 120000 ms.
     */
    public void setInterval(int nTime) {

        if (nTime > 120) { //넘어오는 갱신 시간이 초단위라서 1000곱해서 ms 단위로 바꿔줌
            nIntervalTime = 1000 * 120;
        } else if (nTime < 60) {
            nIntervalTime = 1000 * 60;
        } else {
            nIntervalTime = nTime * 1000;
        }
    }

    private void setHouseAd(boolean bAdView) {
        bHouseAd = bAdView;
    }

    public void setHouseImg(int iImg) {
        houseImgResId = iImg;
    }

    /**
     * The house image loads at once only when preloading is turned on and a resource id has
     * already been set, so setHouseImg(int) must be called first.
     */
    public void setHouseImgPreload(boolean isLoad) {//House Img preload
        bPreloadHouseBanner = isLoad;
        if (bPreloadHouseBanner && houseImgResId > 0) {
            loadHouseAd();
        }
    }

    /**
     * Supplying bytes switches loadFailed to loadHouseAdInUnity, which decodes them into a bitmap.
     */
    public void setHouseImg(byte[] uImg) {
        uHouseImg = uImg;
        isUnity = true; //디폴트 false 값 true로..
    }

    private void loadHouseAd() {
        if (bHouseAd) {
            removeAllViews();

            RelativeLayout houseLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
            houseLayout.setLayoutParams(rLayoutParams);
            houseLayout.setGravity(Gravity.CENTER);

            // Entry sizes are in dp and are scaled by screen density: 320 x 50 at density 2.0
            // gives 640 x 100 pixels. Integer.parseInt throws on non-numeric text, and a null
            // width would fail at isEmpty.
            if (mAdinfo != null && !mAdinfo.getWidth().isEmpty()) {
                int width = (int) (Integer.parseInt(mAdinfo.getWidth()) * getContext().getResources().getDisplayMetrics().density);
                int height = (int) (Integer.parseInt(mAdinfo.getHeight()) * getContext().getResources().getDisplayMetrics().density);

                RelativeLayout.LayoutParams houseParams = new RelativeLayout.LayoutParams(width, height);
                mHouseAd.setLayoutParams(houseParams);
                mHouseAd.setAdjustViewBounds(true);
                mHouseAd.setScaleType(ImageView.ScaleType.FIT_CENTER); 
            }

            mHouseAd.setImageResource(houseImgResId);
            // The house layout is attached only when this layout has no children at this point;
            // the image resource is already set either way.
            if (getChildCount() != 0) return;

            // Detaches the ImageView from any earlier wrapper first, since a view can have only
            // one parent.
            removeHouseView();
            mLoadHouseLayout = houseLayout;
            houseLayout.addView(mHouseAd);

            // 이 베너를 뷰에 추가 또는 대체할때
            addView(houseLayout);
        }
    }

    private void removeHouseView() {
        if (mHouseAd != null && mHouseAd.getParent() != null) {
            LogUtil.write_Log("", "mHouseAd remove : ");
            ViewGroup houseAdParents = (ViewGroup) mHouseAd.getParent();
            houseAdParents.removeView(mHouseAd);
        }
        if (mLoadHouseLayout != null && mLoadHouseLayout.getParent() != null) {
            LogUtil.write_Log("", "banner AD remove Layout : ");
            ViewGroup BannerAdParents = (ViewGroup) mLoadHouseLayout.getParent();
            BannerAdParents.removeView(mLoadHouseLayout);
        }

    }

    /**
     * Scales the decoded bytes to a fixed 320 x 50 dp banner centered in the parent, whatever the
     * entry's size. decodeByteArray returns null for undecodable bytes, and createScaledBitmap
     * would then throw.
     */
    private void loadHouseAdInUnity() {
        if (bHouseAd && getResources() != null) {
            RelativeLayout.LayoutParams houseParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
            houseParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mHouseAd.setLayoutParams(houseParams);
            mHouseAd.setAdjustViewBounds(true);

            // dp2pixel converts the fixed dp size to pixels with these resources.
            int width = (int) ARPMLabel.dp2pixel(getResources(), 320);
            int height = (int) ARPMLabel.dp2pixel(getResources(), 50);
            Bitmap mHouseImg = BitmapFactory.decodeByteArray(uHouseImg, 0, uHouseImg.length);
            Bitmap bm = Bitmap.createScaledBitmap(mHouseImg, width, height, true);
            mHouseAd.setImageBitmap(bm);

            if (getChildCount() != 0) return;

            removeHouseView();
            addView(mHouseAd);
        }
    }

    // 배너 뷰를 가운데 정렬된 레이아웃에 담아 반환
    public View setPlaceCenter(View moPubView, AdEntry moPubInfo) {
        if (bHouseAd) removeHouseView();
        if (mLoadView != null) {
            ViewGroup parents = (ViewGroup) mLoadView.getParent();
            if (parents != null) {
                LogUtil.write_Log("", "banner AD removeView.");
                parents.removeView(mLoadView);
            }
        }

        if (mLoadLayout != null) {
            ViewGroup BannerParents = (ViewGroup) mLoadLayout.getParent();
            if (BannerParents != null) {
                LogUtil.write_Log("", "banner AD remove Layout.");
                BannerParents.removeView(mLoadLayout);
            }
        }

        RelativeLayout loadLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rLayoutParams;

        // A full banner fills the width and wraps its content height; otherwise the size comes
        // from the entry in dp times density, the same as the house ad.
        if (isFullBanner()) {
            rLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        } else {
            int width = (int) (Integer.parseInt(moPubInfo.getWidth()) * getContext().getResources().getDisplayMetrics().density);
            int height = (int) (Integer.parseInt(moPubInfo.getHeight()) * getContext().getResources().getDisplayMetrics().density);
            rLayoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        loadLayout.setGravity(Gravity.CENTER);
        loadLayout.setLayoutParams(rLayoutParams);
        loadLayout.addView(moPubView);

        mLoadView = moPubView;
        mLoadLayout = loadLayout;

        //이 베너를 뷰에 추가 또는 대체할때
        return mLoadLayout;
    }

    public void setAdViewListener(AdViewListener listener) {
        mAdViewListener = listener;
    }


    /**
     * Acts only if this entry's ssid is still pending. It clears the marker, resets the fail index
     * for the next load, and removes a preloaded house image before logging and notifying.
     */
    public void loadSuccess(AdEntry adEntry) {

        if (statusAdCall.get(adEntry.getSsid()) != null && statusAdCall.get(adEntry.getSsid())) {
            statusAdCall.remove(adEntry.getSsid());
            nFailCount = 0;
            if (houseImgResId > 0 && bPreloadHouseBanner) {
                removeHouseView();
            }

            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adEntry);
            if (mAdViewListener != null) mAdViewListener.onLoadAd();        // 배너 광고 성공 콜백 보내는 부분
        }
    }

    /**
     * Not gated by statusAdCall, so every click the adapter reports is logged and forwarded.
     */
    public void loadClicked(AdEntry adEntry) {

        // Log 전송
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adEntry);

        if (mAdViewListener != null) mAdViewListener.onClickAd();           // 배너 광고 클릭 콜백 보내는 부분
    }

    public void loadClose() {

    }

    /**
     * Example with three entries starting at index 0: a failure sets nFailCount to 1 and tries
     * entry 1, the next sets it to 2, and the third reaches 3, which is not below 3, so the
     * fallback branch runs.
     */
    public void loadFailed(String errorMsg, AdEntry adEntry) {

        if (statusAdCall.get(adEntry.getSsid()) != null && statusAdCall.get(adEntry.getSsid())) {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), errorMsg, adEntry);

            nFailCount++;

            if (nFailCount < mAdList.size()) {
                AdEntry nextEntry = mAdList.get(nFailCount);
                // nFailCount is now at least 1, so callAdNetwork skips weighting and uses this
                // entry as it is.
                callAdNetwork(nextEntry.getAdtype(), nextEntry);
            } else {

                statusAdCall.remove(adEntry.getSsid());
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adEntry);
                // A house image counts as a loaded ad: the listener gets onLoadAd, not a failure.
                if (uHouseImg != null || houseImgResId != 0) {
                    if (isUnity) {
                        loadHouseAdInUnity();
                    } else {
                        loadHouseAd();
                    }
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), adEntry);

                    if (mAdViewListener != null) mAdViewListener.onLoadAd();
                } else {
                    if (mAdViewListener != null) mAdViewListener.onLoadFailAd(new BMAdError(111).printMsg());
                }
                // Resetting lets the next load start again from weighting.
                nFailCount = 0;
            }
        }
    }

    public void onPause() {
        LogUtil.write_Log("", "onPause : " + (getContext() != null ? true : false));

        if (getContext() != null) {
            // Tears down the adapter and timers. Disabling bHouseAd and dropping mHouseAd means no
            // house image can be shown afterwards, even if the waterfall runs out.
            isFirst = true;
            if (AdNetworkAdapter != null) {
                AdNetworkAdapter.onPause();
                AdNetworkAdapter.onDestroy();
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }

            bHouseAd = false;
            mHouseAd = null;
        }
    }

    private void callAdNetwork(String adType, AdEntry adEntry) {

        try {

            // Weighting runs only on the first attempt of a waterfall; later attempts only log a
            // request for the entry they were given.
            if (nFailCount >= 1) {
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adEntry);

            } else {
                AdWeight adWeight = new AdWeight(mContext, mAdList, ADS.ADTYPE.TYPE_BANNER.getName());
                AdEntry adInfo = adWeight.applyWeight(adEntry, 0);
                LogUtil.write_Log("AdWeight", "getOrder : " + adEntry.getOrder());
                if (adInfo != null) {
                    LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + adInfo.getOrder());
                    // The weighted entry's position becomes the fail index, so later failures
                    // continue from that position in mAdList.
                    nFailCount = adInfo.getWeightorder();
                    adType = adInfo.getAdtype(); //Weight가 적용된 adType 수정
                    adEntry = adInfo; //Weight가 적용된 adinfo 수정
                } else {
                    // With no weighted entry, the index jumps to the last one and a failure is
                    // reported directly. That pushes nFailCount to mAdList.size(), so loadFailed
                    // goes straight to the house or error fallback.
                    nFailCount = mAdList.size() - 1; //마지막 광고로 가도록
                    adEntry = mAdList.get(nFailCount);
                    new BMAdError(114).printMsg();

                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    return;
                }
            }

            String adapterPaths = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.BANNER.VALUE, adType);
            Reflection<AdViewBidmad> reflection = new Reflection<>();

            // Adapter classes are found by path and must have a constructor taking (AdViewModule,
            // AdEntry, ARPMEntry).
            Constructor adapterConstructor = Reflection.getConstructor(adapterPaths, AdViewModule.class, AdEntry.class, ARPMEntry.class);
            AdNetworkAdapter = reflection.createInstance(adapterConstructor, this, adEntry, labelInfo);

            // A null instance is turned into an exception so the catch below treats it like any
            // other adapter error and moves on to the next entry.
            if(AdNetworkAdapter == null) throw new Exception(adapterPaths + " is not supported!!");

            AdNetworkAdapter.loadAd(); //컨트롤 객체
        } catch (Exception ex) {
            new BMAdError(115).printMsg(null, ex.getMessage());
            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public Context getCurrentContext() {
        return mContext;
    }

    /**
     * Returns true when more than timeoutHours have passed since the millisecond timestamp. For 4
     * hours the threshold is 4 * 3600000 = 14400000 ms, and exactly that much elapsed time returns
     * false.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long timeoutHours, long moPubAGMAdLoadTimestamp) {

        Date now = new Date();

        if ((now.getTime() - moPubAGMAdLoadTimestamp) > (timeoutHours * 60 * 60 * 1000)) return true;
        else return false;
    }
}
