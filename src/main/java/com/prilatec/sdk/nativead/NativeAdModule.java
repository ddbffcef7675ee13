/*
 * Shows a native ad inside this FrameLayout by trying a list of ad network entries in turn, and
 * falls back to a locally supplied house ad when none loads. The caller sets a zone with setAdInfo
 * and the layout and view IDs with setViewForInteraction, then calls load. load inflates that
 * layout, fetches the ADID on an IO thread and, back on the main thread, has DataParsingTask build
 * the entry list. callAdNetwork picks the first entry by weight and builds the matching adapter by
 * reflection over the shared container and views, passing this module in; loadSuccess, loadFailed
 * and loadBiddingFailed then move the chain on. nFailCount is the shared cursor into mAdList,
 * reset to zero on success or once the list is exhausted, and onPause and onResume restart the
 * whole load.
 */
package com.prilatec.sdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdWeight;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.DataParsingTask;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.Reflection;
import com.prilatec.sdk.ReflectionFactor;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NativeAdModule extends FrameLayout {

    /**
     * Taken from mAdinfo when setAdInfo runs; not refreshed when mAdinfo later moves to another
     * list entry.
     */
    protected String directNo;
    /**
     * The entry currently being tried; it starts as the zone entry and is replaced by list entries
     * as the chain advances, so logs and callbacks always refer to the latest attempt.
     */
    protected AdEntry mAdinfo;
    protected List<AdEntry> mAdList;

    /**
     * The adapter built for the current attempt; it is replaced on each callAdNetwork and is the
     * one paused and destroyed in onPause.
     */
    private NativeAdBidmad AdNetworkAdapter = null;
    protected ARPMEntry labelInfo;
    public ARPMLabel mArpmLabel;

    private NativeListener mNativeListener = null;

    /**
     * Index into mAdList of the entry being tried, despite the name; below 1 it also marks the
     * first attempt of a cycle, which is the only one that applies weighting.
     */
    private int nFailCount = 0;
    /**
     * Set by onEnded and consumed by the next onPause, which reloads instead of pausing.
     */
    private boolean isEnded = false;
    private boolean isReloadedOnPause = false;
    /**
     * Null when the module was built from a plain non-Activity Context.
     */
    private Activity mActivity;
    private Context mContext;

    private DeviceInfo info;

    /**
     * Keeps the given context for views and services, so it may be an Activity or not.
     */
    public NativeAdModule(Context context) {
        super(context);
        mContext = context;

        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        initUI();
    }

    public NativeAdModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if( context instanceof Activity ) {
            mActivity = (Activity) context;
        }
        initUI();
    }

    /**
     * Unlike the Context constructors, views and DeviceInfo are built from the application context
     * here, while the Activity is kept for getCurrentActivity.
     */
    public NativeAdModule(Activity act) {
        super(act);
        mActivity = act;
        mContext = act.getApplicationContext();
        initUI();
    }

    public NativeAdModule(Activity act, AttributeSet attrs) {
        super(act, attrs);
        mActivity = act;
        mContext = act.getApplicationContext();
        initUI();
    }

    /**
     * Must run before setObhVersion and load, which both dereference mAdinfo.
     */
    public void setAdInfo(String zoneId) {
        mAdinfo = new AdEntry(zoneId);
        directNo = mAdinfo.getDirectNo();
    }

    public void setObhVersion(String version) {
        mAdinfo.setObhversion(version);
    }

    private View mDetailLayout;
    private FrameLayout mContainerLayout;
    private ImageView mIconView, mMainImage;
    private TextView mTitleView, mBodyView;
    private Button mAdCallToAction;

    private String sHouseTitleText;
    private String sHouseBodyText;
    private String sHouseButtonText;

    /**
     * Drawable resource IDs; a nonzero iHouseMainImage is the only condition every fallback path
     * checks before showing the house ad.
     */
    private int iHouseIconImage;
    private int iHouseMainImage;

    /**
     * IDs passed to setViewForInteraction; they are only resolved into views when load inflates
     * the layout.
     */
    private int mDetailLayoutID;//xml layout id
    private int mMainImageID;
    private int mTitleID;
    private int mTextID;
    private int mIconID;
    private int mActionID;

    /**
     * The container starts invisible and is only attached and shown once an ad or the house ad is
     * ready; failures here are logged and not rethrown.
     */
    protected void initUI() {
        try {
            mContainerLayout = new FrameLayout(mContext);
            mContainerLayout.setVisibility(View.INVISIBLE);

            info = new DeviceInfo(mContext);
            info.getDeviceInfo();

        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseNativeAd initUI error : " + e.toString());
        }

    }


    /**
     * Only stores the IDs, so it can be called any time before load; an ID missing from the layout
     * later yields a null view from findViewById.
     */
    public void setViewForInteraction(int viewId, int mediaViewId, int iconViewId, int bodyTextViewId, int titleTextViewId, int callToActionButtonId) {
        try {
            mDetailLayoutID = viewId;
            setMainImageID(mediaViewId);
            setIconID(iconViewId);
            setTextID(bodyTextViewId);
            setTitleID(titleTextViewId);
            setActionID(callToActionButtonId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every load, so each load gets a fresh inflated layout and the view setters below
     * overwrite any views set earlier by the public setters.
     */
    private void createDetailView() {
        try {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // Inflating with a null parent means layout_ attributes on the XML root are not
            // applied until the view is added to a parent.
            mDetailLayout = mInflater.inflate(mDetailLayoutID, null);
            ImageView mediaView = mDetailLayout.findViewById(getMainImageID());
            ImageView iconView = mDetailLayout.findViewById(getIconID());
            TextView textView = mDetailLayout.findViewById(getTextID());
            TextView titleView = mDetailLayout.findViewById(getTitleID());
            Button actionButton = mDetailLayout.findViewById(getActionID());

            setMainImage(mediaView);
            setIconImage(iconView);
            setBodyText(textView);
            setTitleText(titleView);
            setAdCallToAction(actionButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMainImageID(int mainImageID) {
        mMainImageID = mainImageID;
    }

    private void setTitleID(int titleID) {
        mTitleID = titleID;
    }

    private void setTextID(int textID) {
        mTextID = textID;
    }

    private void setIconID(int iconID) {
        mIconID = iconID;
    }

    private void setActionID(int actionID) {
        mActionID = actionID;
    }

    private int getMainImageID() {
        return mMainImageID;
    }

    private int getTitleID() {
        return mTitleID;
    }

    private int getTextID() {
        return mTextID;
    }

    private int getIconID() {
        return mIconID;
    }

    private int getActionID() {
        return mActionID;
    }

    /**
     * The inflated layout from the last load, or null before load.
     */
    public View getNativeAdInnerContainer() {
        return mDetailLayout;
    }

    /**
     * The container handed to each adapter and attached to this module on success.
     */
    public FrameLayout getNativeAdContainer() {
        return mContainerLayout;
    }

    public int getDetailLayoutID() {
        return mDetailLayoutID;
    }

    public void setIconImage(ImageView mIconImage) {
        this.mIconView = mIconImage;
    }

    public ImageView getIconImage() {
        return mIconView;
    }

    public void setTitleText(TextView mAdTitle) {
        this.mTitleView = mAdTitle;
    }

    public TextView getTitleText() {
        return mTitleView;
    }

    public void setBodyText(TextView mAdBody) {
        this.mBodyView = mAdBody;
    }

    public TextView getBodyText() {
        return mBodyView;
    }

    public void setMainImage(ImageView mMainImage) {
        this.mMainImage = mMainImage;
    }

    public ImageView getMainImage() {
        return mMainImage;
    }

    public void setAdCallToAction(Button mAdBtn) {
        this.mAdCallToAction = mAdBtn;
    }

    public Button getAdCallToAction() {
        return mAdCallToAction;
    }


    /**
     * House title, body and button text are only applied when the house ad is shown; null title or
     * body leaves the layout's own text in place.
     */
    public void setHouseTitleText(String houseTitleText) {
        this.sHouseTitleText = houseTitleText;
    }

    public String getHouseTitleText() {
        return sHouseTitleText;
    }


    public void setHouseBodyText(String houseBodyText) {
        this.sHouseBodyText = houseBodyText;
    }

    public String getHouseBodyText() {
        return sHouseBodyText;
    }


    public void setHouseIconImage(int houseIconImage) {
        this.iHouseIconImage = houseIconImage;
    }

    public int getHouseIconImage() {
        return iHouseIconImage;
    }

    /**
     * Setting this to a nonzero resource enables the house fallback in loadFailed,
     * loadBiddingFailed and parsing failure.
     */
    public void setHouseMainImage(int houseMainImage) {
        this.iHouseMainImage = houseMainImage;
    }

    public int getHouseMainImage() {
        return iHouseMainImage;
    }

    public void setHouseAdCallToActionText(String text) {
        this.sHouseButtonText = text;
    }

    public String getHouseAdCallToActionText() {
        return sHouseButtonText;
    }


    /**
     * Requires mDetailLayout from a prior load, since the layout is moved into the container at
     * the end.
     */
    public void loadHouseAd() {
        LogUtil.write_Log("", "loadHouseAd : " +getHouseTitleText());
        if (getTitleText() != null && getHouseTitleText() != null) {
            getTitleText().setText(getHouseTitleText());
        }
        if (getBodyText() != null && getHouseBodyText() != null) {
            getBodyText().setText(getHouseBodyText());
        }
        // The icon and main image are set even when their house resource is zero, and FIT_XY
        // stretches them to the view bounds.
        if (getIconImage() != null) {
            getIconImage().setScaleType(ImageView.ScaleType.FIT_XY);
            getIconImage().setImageResource(getHouseIconImage());
        }

        if (getMainImage() != null) {
            getMainImage().setAdjustViewBounds(false);
            getMainImage().setScaleType(ImageView.ScaleType.FIT_XY);
            getMainImage().setImageResource(getHouseMainImage());
        }
        LogUtil.write_Log("", "getAdCallToAction() : " +getAdCallToAction());
        // The button is forced visible because the house ad always shows it, whatever an earlier
        // network left.
        if (getAdCallToAction() != null) {
            getAdCallToAction().setText(getHouseAdCallToActionText());
            getAdCallToAction().setVisibility(View.VISIBLE);
        }
        // Shown as loadSuccess shows a network's ad: the bound layout in the container, in place of
        // what an earlier load left there, taken out of any network's ad view that still holds it.
        removeNativeAdView();
        if (mDetailLayout.getParent() != null) {
            ((ViewGroup) mDetailLayout.getParent()).removeView(mDetailLayout);
        }
        mContainerLayout.addView(mDetailLayout);
        addView(mContainerLayout);
        mContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-inflates the layout first so the views exist before any adapter or house ad receives
     * them; the list parse and network call follow asynchronously.
     */
    public void load() {
        createDetailView();
        new AdidTask(this).execute();
    }

    private boolean checkRequiredView() {
        boolean bCheck = true;
        try {
            if (getIconImage() == null) {
                bCheck = false;
                throw new Exception("You inputted an invalid IconView ID. Please check setViewForInteraction.");
            }
            if (getBodyText() == null) {
                bCheck = false;
                throw new Exception("You inputted an invalid BodyText ID. Please check setViewForInteraction.");
            }
            if (getTitleText() == null) {
                bCheck = false;
                throw new Exception("You inputted an invalid TitleText ID. Please check setViewForInteraction.");
            }
            if (getAdCallToAction() == null) {
                bCheck = false;
                throw new Exception("You inputted an invalid Action Button ID. Please check setViewForInteraction.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bCheck;

    }

    /**
     * Replaces any earlier listener; every callback below checks for null, so none is required.
     */
    public void setNativeListener(NativeListener loadAdListener) {
        mNativeListener = loadAdListener;
    }

    //광고 성공
    public void loadSuccess() {
        // Resetting the cursor makes the next load start again from a weighted first pick.
        nFailCount = 0;
        // The container was detached by removeNativeAdView before the attempt, so it is added back
        // here.
        addView(mContainerLayout);
        mContainerLayout.setVisibility(View.VISIBLE);
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
        if (mNativeListener != null) {
            mNativeListener.onLoadAd();
        }
    }

    //다음 Order 광고 요청
    public void loadFailed(String type) {
        // Moving the cursor before indexing means a failure at entry k tries entry k+1; for a list
        // of 3 after a weighted pick of 1, failures try index 2, then reach 3 and fall back.
        nFailCount++;
        removeNativeAdView();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), type, mAdinfo);

        // Reaching the list size ends the cycle with a NOSHOW log for the last entry tried.
        if (nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);
            // Only a configured house main image decides between showing the house ad and
            // reporting error 111.
            if (iHouseMainImage != 0) {
                loadHouseAd();

                if (mNativeListener != null) {
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), mAdinfo);
                    mNativeListener.onLoadAd();
                }
            } else {
                if (mNativeListener != null) {
                    mNativeListener.onLoadFailAd(new BMAdError(111).printMsg());
                }
            }
            // Reset so a later load starts a new cycle with weighting.
            nFailCount = 0;
        }
    }

    /**
     * The click is logged against mAdinfo, the entry being shown when it is reported.
     */
    public void onClicked(String info) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), mAdinfo);

        if (mNativeListener != null) {
            mNativeListener.onClickAd();
        }
    }

    /**
     * Only marks the ad as finished; the refresh itself happens in the next onPause.
     */
    public void onEnded() {
        //AutoRefresh
        isEnded = true;
    }

    protected void loadClose() {

    }

    /**
     * Same walk through mAdList as loadFailed, but a final failure reports error 102.
     */
    protected void loadBiddingFailed(String msg) {
        removeNativeAdView();
        // As in loadFailed, the counter moves to the next entry before it is tried, so what
        // callAdNetwork or its failures set it to stands. No logs are sent on this path.
        nFailCount++;
        if (nFailCount < mAdList.size()) {
            mAdinfo = mAdList.get(nFailCount);
            callAdNetwork(mAdinfo.getAdtype());
        } else {
            if (iHouseMainImage != 0) {
                loadHouseAd();

                if (mNativeListener != null) {
                    mNativeListener.onLoadAd();
                }
            } else {
                if (mNativeListener != null) {
                    mNativeListener.onLoadFailAd(new BMAdError(102));
                }
            }

            nFailCount = 0;
        }
    }

    /********************************** AdNetwork Call ********************************************************/
    private void callAdNetwork(String adNetwork) {
        try {
            //가중치가 여기 부분
            if (nFailCount < 1) {
                // Weighting runs only for the first attempt of a cycle; later attempts use mAdinfo
                // as chosen by loadFailed or loadBiddingFailed and send a request log instead.
                AdWeight adWeight = new AdWeight(mContext, mAdList, ADS.ADTYPE.TYPE_NATIVE.getName());
                AdEntry weightEntry = adWeight.applyWeight(mAdinfo, 0);
                LogUtil.write_Log("AdWeight", "getOrder : " + mAdinfo.getOrder());
                if (weightEntry == null) {
                    // With no weighted pick, the cursor jumps to the last entry so the loadFailed
                    // call below increments it to the list size and ends the cycle at once; for 4
                    // entries it goes to 3, then 4.
                    nFailCount = mAdList.size() - 1;
                    mAdinfo = mAdList.get(nFailCount);
                    new BMAdError(114).printMsg();
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    return;
                } else {
                    LogUtil.write_Log("AdWeight", "weightEntry getOrder : " + weightEntry.getOrder());
                    // The cursor follows the weighted entry's own order, so later failures
                    // continue from there rather than from index 0.
                    nFailCount = weightEntry.getWeightorder();
                    mAdinfo = weightEntry;
                    adNetwork = weightEntry.getAdtype();
                }
            } else {
                ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
            }

            // A previous house ad or adapter may have hidden the button, so each attempt starts
            // with it visible.
            if (getAdCallToAction() != null) {
                getAdCallToAction().setVisibility(View.VISIBLE);
            }

            // Maps the native ad type and the entry's network name to the adapter class to load.
            String selectNetwork = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.NATIVEAD.VALUE, adNetwork);
            Reflection<NativeAdBidmad> reflection = new Reflection<>();

            // The constructor is looked up by this exact parameter list, so an adapter class must
            // declare it in this order; the views passed are those found by createDetailView and
            // may be null.
            AdNetworkAdapter = reflection.createInstance(Reflection.getConstructor(selectNetwork, NativeAdModule.class, AdEntry.class, ViewGroup.class, ImageView.class, TextView.class, TextView.class, ImageView.class, Button.class, ARPMEntry.class), this, mAdinfo, getNativeAdContainer(), getIconImage(), getTitleText(), getBodyText(), getMainImage(), getAdCallToAction(), labelInfo);

            // A null instance is treated like any other failure, landing in the catch below.
            if (AdNetworkAdapter == null)
                throw new Exception(selectNetwork + " is not supported!!");

            AdNetworkAdapter.loadAd();
        } catch (Exception e) {
            // Any failure to resolve, build or start the adapter counts as a failed attempt and
            // advances to the next entry.
            new BMAdError(115).printMsg(null, e.getMessage());
            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * Detaches the container from this module and clears it, so nothing from an earlier attempt
     * stays visible or attached.
     */
    private void removeNativeAdView() {
        removeAllViews();
        mContainerLayout.removeAllViews();
    }

    /**
     * Skipped entirely when no context is available.
     */
    public void onPause() {
        if (getContext() != null) {
            // After onEnded, the next pause triggers a reload instead of pausing, and the resume
            // that follows keeps that load. Otherwise the current adapter is paused and then
            // destroyed.
            isReloadedOnPause = isEnded;
            if (isEnded) {
                isEnded = false;
                load();
            } else {
                if (AdNetworkAdapter != null) {
                    AdNetworkAdapter.onPause();
                    AdNetworkAdapter.onDestroy();
                }
            }

        }
    }

    /**
     * A resume starts a full new load, including a fresh ADID lookup and list parse, unless the
     * pause before it already started one.
     */
    public void onResume() {
        // Skips the load when onPause already began one, then clears the flag either way.
        if (getContext() != null && !isReloadedOnPause) {
            load();
        }
        isReloadedOnPause = false;
    }

    /**
     * Null when the module was created with a non-Activity context.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * Runs the ADID lookup off the main thread, then starts list parsing on the main thread and
     * disposes itself.
     */
    private class AdidTask {
        final Object layout;
        Disposable backgroundTask;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        protected void execute() {
            backgroundTask = Observable.fromCallable(
                    () -> {
                        // Stays empty when getADID throws, so a failed lookup still continues to
                        // parsing instead of reaching the error handler.
                        String adid = "";
                        try {
                            adid = Common.getADID(getContext());
                        } catch (Exception e) {
                            LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
                        }
                        return adid;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The device country is attached to the entry before parsing, so the list
                        // request uses it.
                        mAdinfo.setCountry(info.getCountry().toUpperCase());
                        new DataParsingTask(ADS.ADTYPE.TYPE_NATIVE.getName(), mAdinfo, getContext(), new DataParsingTask.DataParsingTaskCallback() {
                            @Override
                            public void complete(List<AdEntry> adList) {
                                // nFailCount is zero after a success or an exhausted list, so this
                                // usually takes index 0, and callAdNetwork then replaces it with
                                // the weighted choice.
                                mAdList = adList;
                                mAdinfo = mAdList.get(nFailCount);
                                removeNativeAdView();

                                // Views left by a previous attempt are cleared first so the new
                                // adapter starts on an empty container.
                                callAdNetwork(mAdinfo.getAdtype());
                            }

                            @Override
                            public void fail() {
                                LogUtil.write_Log("", "Native Ad Data Parsing Failed");
                                // A parsing failure skips the network chain and goes straight to
                                // the house ad or error 113.
                                if (iHouseMainImage != 0) {
                                    LogUtil.write_Log("", "Native Load AD loadHouseAd");
                                    loadHouseAd();
                                    LogUtil.write_Log("", "Native Load AD loadHouseAd Success");
                                    if (mNativeListener != null) {
                                        mNativeListener.onLoadAd();
                                    }
                                } else {
                                    if (mNativeListener != null) {
                                        mNativeListener.onLoadFailAd(new BMAdError(113).printMsg(null, "Native Ad Data Parsing Failed"));
                                    }
                                }
                            }
                        }).start();
                        // Disposed once parsing has been started, since the observable emits a
                        // single value.
                        backgroundTask.dispose();
                    }, error -> {
                        // Reached for errors thrown while handling the result; it only logs and
                        // prints error 113, without calling the listener.
                        LogUtil.write_Log("", "AdidLogApiTask subscribe onError : "+error.toString());
                        new BMAdError(113).printMsg(null, error.getMessage());
                    });
        }
    }


}
