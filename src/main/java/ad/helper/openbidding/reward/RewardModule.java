/*
 * Drives one rewarded ad for a single zone through a string state in loadStatus: IDLE, LOADING or
 * LOADED. setAdInfo must come before load. load fetches serving data for the zone through
 * DataParsingTask and passes the returned entries to an inner SDK reward module. That module's
 * events update loadStatus and are forwarded to the listener set with setRewardListener. A show,
 * load failure or show failure returns the state to IDLE, so the next load starts a fresh request.
 */
package ad.helper.openbidding.reward;

import ad.helper.openbidding.Constant;
import ad.helper.openbidding.OBHLog;

import android.app.Activity;
import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.BaseAdLayout;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.DataParsingTask;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.RewardListener;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.List;

public class RewardModule extends BaseAdLayout {

    private Activity mActivity;
    private Context mContext;

    /**
     * Zone entry built by setAdInfo. It stays null until then, so setObhVersion throws and load
     * ends in loadFailed if setAdInfo was not called first.
     */
    protected AdEntry mAdinfo;

    private DeviceInfo info;

    /**
     * Inner SDK module, built anew for each serving response in callBidmadAd. It is set to null
     * once it reports a show, so show does nothing between ads.
     */
    private com.prilatec.sdk.reward.RewardModule mBidmadReward;

    private RewardListener mRewardListener = null;

    /**
     * Reset to "-1" when a serving request starts and after a show.
     */
    protected String nSuccesCode = "-1";

    /**
     * Name of an ADS.LOADSTATUS value, compared with equals. load moves IDLE to LOADING, and the
     * inner listener sets LOADED or goes back to IDLE.
     */
    protected String loadStatus;


    public RewardModule(Activity activity) {
        super(activity);
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
        initUI();
    }

    /**
     * Each call replaces the entry, so a version or country set on the old entry is lost.
     */
    public void setAdInfo(String zoneid) {
        mAdinfo = new AdEntry(zoneid);
    }


    /**
     * Lasts only until the next load, because callBidmadAd overwrites the version with
     * Constant.getSDKVersion() before loading.
     */
    public void setObhVersion(String version) {
        mAdinfo.setObhversion(version);
    }

    /**
     * A failure reading device info is only logged; info may then be unusable and reqServingData()
     * would throw inside load(), where it is caught, logged and reported as a load failure.
     */
    protected void initUI() {
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            OBHLog.write("AdmobOpenBiddingHeler","OpenBiddingHelper Reward");
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler","initUI error : " + e.getMessage());
        }
    }


    public void load() {
        try {

            OBHLog.write("AdmobOpenBiddingHeler","loadStatus : " + loadStatus);
            // Only IDLE starts a request. While LOADING, a repeated load is ignored, so one zone
            // never has two requests in flight from here.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                reqServingData(getContext());
            }else if(isLoaded()){
                loadAd(null);
            }
        } catch (Exception e) {
            OBHLog.write("AdmobOpenBiddingHeler","BaseReward load error : " + e.toString());
            loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
        }
    }

    /**
     * Does nothing, without an error, if no serving response has arrived yet, the inner module is
     * still loading, or the last ad was already shown.
     */
    public void show(){
        if(mBidmadReward!=null){
            if(mBidmadReward.isLoaded()) {
                mBidmadReward.show();
            }
        }
    }


    private String getZoneId(){
        if(mAdinfo!=null){
            return mAdinfo.getZoneid();
        }
        return null;
    }



    public boolean isLoaded(){
        if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())){
            return true;
        }else{
            return false;
        }
    }
    public void setRewardListener(RewardListener listener) {
        mRewardListener = listener;
    }

    public RewardListener getRewardListener() {
        return mRewardListener;
    }


    /**
     * Logs TYPE_LOAD only on the transition into LOADED. A second call for an ad that is already
     * loaded notifies the listener without a duplicate log.
     */
    protected void loadAd(AdEntry adEntryInfo) {
        if(!isLoaded()) {
            this.loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adEntryInfo);
        }
        // Read once into a local, so the null check and the call use the same listener even if
        // setRewardListener runs in between.
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onLoadAd();
        }
    }

    /**
     * A show ends the ad, so the state drops to IDLE and load will request a new one.
     */
    protected void showAd(AdEntry adEntryInfo){
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccesCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adEntryInfo);
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onShowAd();
        }
    }

    protected void loadCompleted(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adEntryInfo);
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onCompleteAd();
        }
    }

    protected void loadClosed(AdEntry adEntryInfo) {
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onCloseAd();
        }
    }

    protected void loadClicked(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adEntryInfo);
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onClickAd();
        }
    }

    protected void loadSkipped(AdEntry adEntryInfo) {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adEntryInfo);
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onSkipAd();
        }
    }

    /**
     * Server logs need an entry. With a null adEntryInfo, as from load's catch or a parsing
     * failure, only the state reset and the listener call happen. Otherwise it sends failType and
     * then TYPE_NOSHOW.
     */
    protected void loadFailed(String failType, AdEntry adEntryInfo) {

        if(adEntryInfo!=null){
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), failType, adEntryInfo);
            ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adEntryInfo);
        }

        // Back to IDLE so the next load call starts a new request instead of being ignored.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        RewardListener listener = mRewardListener;
        if (listener != null) {
            listener.onLoadFailAd(new BMAdError(111).printMsg());

        }

    }



    /**
     * Called from the DataParsingTask success callback with the parsed entries. Its listener sets
     * loadStatus directly rather than going through loadAd or showAd, so those hooks'
     * ConnectionUtil logs are not sent on this path. Each event goes to baseOBReward's listener as
     * it is at that moment.
     */
    private void callBidmadAd(final RewardModule baseOBReward, List<AdEntry> adInfoList) {

        mBidmadReward = new com.prilatec.sdk.reward.RewardModule(getCurrentActivity());
        mBidmadReward.setRewardListener(
                new RewardListener() {
                    @Override
                    public void onLoadAd() {
                        loadStatus = ADS.LOADSTATUS.LOADED.getName();
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onLoadAd();
                        }
                    }

                    @Override
                    public void onShowAd() {
                        // Dropped after a show so show() cannot replay it; the next load builds a
                        // new module.
                        mBidmadReward=null;
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onShowAd();
                        }
                    }

                    @Override
                    public void onLoadFailAd(BMAdError errorInfo) {
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onLoadFailAd(errorInfo);
                        }

                    }

                    @Override
                    public void onShowFailAd(BMAdError errorInfo) {
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onShowFailAd(errorInfo);
                        }

                    }

                    @Override
                    public void onCompleteAd() {
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onCompleteAd();
                        }
                    }

                    @Override
                    public void onCloseAd() {
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onCloseAd();
                        }
                    }

                    @Override
                    public void onClickAd() {
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onClickAd();
                        }
                    }

                    @Override
                    public void onSkipAd() {
                        RewardListener baseListener = baseOBReward.getRewardListener();
                        if(baseListener!=null){
                            baseListener.onSkipAd();
                        }
                    }
                }
        );


        mAdinfo.setObhversion(Constant.getSDKVersion());
        mBidmadReward.load(mAdinfo,adInfoList);
    }



    private void reqServingData(Context context) {

        // Throws if initUI failed to build info; load catches that and reports a load failure. The
        // country is upper-cased, so "kr" becomes "KR".
        mAdinfo.setCountry(info.getCountry().toUpperCase());
        nSuccesCode = "-1";
        new DataParsingTask(ADS.ADTYPE.TYPE_REWARD.getName(), mAdinfo, context, new DataParsingTask.DataParsingTaskCallback() {
            @Override
            public void complete(List<AdEntry> adInfoList) {
                callBidmadAd(RewardModule.this,adInfoList);
            }

            @Override
            public void fail() {
                // A parsing failure passes a null entry, so loadFailed sends no server log. It
                // only resets to IDLE and calls onLoadFailAd.
                OBHLog.write("AdmobOpenBiddingHeler","Reward Ad Data Parsing Failed");
                new BMAdError(113).printMsg(null,"Reward Ad Data Parsing Failed");
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
            }
        }).start();
    }

    /**
     * Used for the next inner module built in callBidmadAd and for the TYPE_NOSHOW log in
     * loadFailed.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

}
