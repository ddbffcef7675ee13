package com.prilatec.sdk.reward;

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

/**
 * Runs a reward ad waterfall: tries the entries of mAdList in order, one adapter at a time, until
 * one loads or the list runs out.
 */
public class RewardModule extends BaseAdLayout {

	private RewardBidmad AdNetworkAdapter = null;
	private int nFailCount = 0;
	protected AdEntry mAdinfo;
	protected List<AdEntry> mAdList;
	protected ARPMEntry labelInfo;
	private Context mContext;
	private DeviceInfo info;
	public String nSuccesCode = "-1";
	private RewardListener mRewardListener = null;
	protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();
	private Activity mActivity;
	/**
	 * Static, so it is shared by every RewardModule. It is set in showAd and cleared only in
	 * loadClosed, and show() refuses to run while it is true.
	 */
	private static boolean isShowing = false;

	public RewardModule(Activity activity) {
		super(activity);
		mContext = activity.getApplicationContext();
		mActivity = activity;
		initUI();
	}

	/**
	 * @param context
	 * @deprecated use {@link #RewardModule(Activity)} instead
	 */
	@Deprecated public RewardModule(Context context) {
		super(context);
		if (context instanceof Activity) mActivity = (Activity) context;
		mContext = context;
		initUI();
	}

	/**
	 * @param context
	 * @param attrs
	 * @deprecated use {@link #RewardModule(Activity)} instead
	 */
	@Deprecated public RewardModule(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) mActivity = (Activity) context;
		initUI();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * @deprecated use {@link #RewardModule(Activity)} instead
	 */
	@Deprecated public RewardModule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Activity) mActivity = (Activity) context;
		initUI();
	}

	public void setAdInfo(String zoneid) {
		this.mAdinfo = new AdEntry(zoneid);
	}

	protected void initUI() {
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			new ARPMLabel.AdidTask(this).execute();
		} catch (Exception e) {
			LogUtil.write_Log("", "initUI error : " + e.getMessage());
		}
	}

	/**
	 * 리워드 광고를 로드
	 *
	 * @param info    the source of information for ad rendering.
	 * @param adlists the list of ad network entries.
	 */
	public void load(AdEntry info, List<AdEntry> adlists) {
		// A new waterfall starts only from IDLE. If an ad is already LOADED, onLoadAd fires again
		// with no new request. In any other state the call does nothing.
		if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
			setAdInfo(info.getZoneid());
			mAdinfo.setAdid(info.getAdid());
			mAdinfo.setSsid(info.getSsid());
			mAdinfo.setObhversion(info.getObhversion());
			try {
				mAdList = adlists;
				// nFailCount is the index into adlists of the entry being tried; every load starts
				// at the head of the list.
				nFailCount = 0;
				mAdinfo = adlists.get(nFailCount);
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				String nAdnetwork = mAdinfo.getAdtype();
				LogUtil.write_Log(nAdnetwork, "Adcode : " + (null != mAdinfo ? mAdinfo.getAdcode() : mAdinfo));
				callAdNetwork(nAdnetwork);
			} catch (Exception e) {
				LogUtil.write_Log("", "RewardTask onPostExecute Error");
				e.printStackTrace();
			}
		} else if (isLoaded()) {
			loadAd(null);
		}
	}

	/**
	 * 리워드 광고를 보여줌
	 */
	public void show() {
		try {
			if (isShowing) {
				showFailed("You have already showing the ad. Please wait until close the ad", mAdinfo);
				return;
			}
			if (null != AdNetworkAdapter) {
				AdNetworkAdapter.showAd();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			showFailed(t.getMessage(), mAdinfo);
		}
	}

	private void callAdNetwork(String nAdType) {
		String className = null;
		try {
			LogUtil.write_Log("", "callAdNetwork");
			// Only the first attempt goes through AdWeight. Later attempts take the next entry in
			// list order and send a request log instead.
			if (nFailCount < 1) {
				//AdWeight 적용
				AdWeight adWeight = new AdWeight(mActivity, mAdList, ADS.ADTYPE.TYPE_REWARD.getName());
				
				AdEntry weightEntry = adWeight.applyWeight(mAdinfo, 0);
				LogUtil.write_Log("AdWeight", "getOrder : "+mAdinfo.getOrder());				 
				
				if(weightEntry == null) {
					// With no weighted entry, the index jumps to the last one so the increment in
					// loadFailed ends the waterfall at once. For example, with a size of 3 the
					// index becomes 2, then 3, which is not below 3, so failure is reported.
					nFailCount = mAdList.size() -1;
					mAdinfo=mAdList.get(nFailCount);
					new BMAdError(114).printMsg();
					loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), mAdinfo);
					return;
				} else {
					LogUtil.write_Log("AdWeight", "weightEntry getOrder : "+weightEntry.getOrder());
					
					// The waterfall carries on from the weighted entry's position, not from index
					// 0.
					nFailCount = weightEntry.getWeightorder();
					mAdinfo=weightEntry;
					nAdType = mAdinfo.getAdtype();
				}
			} else {
				ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), mAdinfo);
			}
			
			className = AdapterUtil.getAdNetworkPath(ReflectionFactor.AdTypeName.REWARD.VALUE, nAdType);
			// The adapter class is found by name and must have a (RewardModule, AdEntry,
			// ARPMEntry) constructor. Any failure here lands in the catch and moves on to the next
			// entry.
			AdNetworkAdapter = new Reflection<RewardBidmad>().createInstance(Reflection.getConstructor(className, RewardModule.class, AdEntry.class, ARPMEntry.class), this, mAdinfo, labelInfo);
			if(null == AdNetworkAdapter) {
				throw new Exception(className+ " is not supported!!");
			}
			AdNetworkAdapter.loadAd();

		} catch (Exception e) {
			new BMAdError(115).printMsg(null, e.getMessage());
			loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), mAdinfo);
		} 
	}

	private String getZoneId() {
		return mAdinfo != null ? mAdinfo.getZoneid() : null;
	}
	
	/**
	 * 리워드 광고가 로드가 완료되었는지 체크
	 *
	 * @return Returns true if reward ad object is be loaded
	 */
	public boolean isLoaded() {
		if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
			return true;
		}
		return false;
	}
	
	public void setRewardListener(RewardListener listener) {
		mRewardListener = listener;
	}
	
	public RewardListener getRewardListener() {
		return mRewardListener;
	}
	
	/**
	 * Only the first call after a load sends the load log, but the listener is told on every call.
	 */
	public void loadAd(AdEntry adEntryInfo) {
		if(!isLoaded()) {
			loadStatus =ADS.LOADSTATUS.LOADED.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adEntryInfo);
		}
		if(null != mRewardListener) {
			mRewardListener.onLoadAd();
		}
	}
	
	/**
	 * 광고 보여지는 시점에서 호출
	 * @param adEntryInfo
	 */
	public void showAd(AdEntry adEntryInfo) {
		// The state goes back to IDLE as soon as the ad shows, so the next load() can start a
		// fresh waterfall.
		loadStatus= ADS.LOADSTATUS.IDLE.getName();
		nSuccesCode = "-1";
		isShowing = true;
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adEntryInfo);
		if(null != mRewardListener) {
			mRewardListener.onShowAd();
		}
	}

	public void loadCompleted(AdEntry adEntryInfo) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName(), adEntryInfo);
		if(null != mRewardListener) {
			mRewardListener.onCompleteAd();
		}
	}

	/**
	 * 광고닫기 이벤트 발생시
	 * @param adEntryInfo
	 */
	public void loadClosed(AdEntry adEntryInfo) {
		isShowing = false;
		if(null != mRewardListener) {
			mRewardListener.onCloseAd();
		}
	}

	/**
	 * 클릭이벤트 발생시
	 * @param adEntryInfo
	 */
	public void loadClicked(AdEntry adEntryInfo) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adEntryInfo);
		if(null != mRewardListener) {
			mRewardListener.onClickAd();
		}
	}

	/**
	 * 광고 건너뜀 이벤트 발생시
	 * @param adEntryInfo
	 */
	public void loadSkipped(AdEntry adEntryInfo) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName(), adEntryInfo);
		if(null != mRewardListener) {
			mRewardListener.onSkipAd();
		}
	}

	/**
	 * Notifies the reward ad load failed request result. The failure is logged
	 * and the next ad network in the list is tried; when none is left, the
	 * listener is notified.
	 *
	 * @param logType     the log type of the failure.
	 * @param adEntryInfo the setting information of ad.
	 */
	public void loadFailed(String logType, AdEntry adEntryInfo) {
		// A null entry ends the load with no log and no retry.
		if(adEntryInfo == null) {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			if(null != mRewardListener) {
				mRewardListener.onLoadFailAd(new BMAdError(111).printMsg());
			}
		} else {
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), logType, adEntryInfo);
			LogUtil.write_Log("", "loadFailed adEntryInfo : "+adEntryInfo.toString());
			
			// Moves on to the next entry. When the list is used up, the index resets to 0 and the
			// failure is reported once.
			nFailCount++;
			if (nFailCount < mAdList.size()) {
				mAdinfo = mAdList.get(nFailCount);
				callAdNetwork(mAdinfo.getAdtype());
			} else {
				nFailCount = 0;
				// Ad Failed Result Send
				ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adEntryInfo);
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				if(null != mRewardListener) {
					mRewardListener.onLoadFailAd(new BMAdError(111).printMsg());
				}
			}
		}
	}

	public void showFailed(String errorMsg, AdEntry adEntryInfo) {
		if(null != adEntryInfo) {
			ConnectionUtil.send_Log(mActivity, ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOWFAIL.getName(), adEntryInfo);
		}

		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccesCode = "-1";
		// The listener runs on the UI thread, which needs mActivity. The Context constructors set
		// it only when given an Activity; otherwise once setActivity is called.
		mActivity.runOnUiThread(new Runnable() {
			@Override public void run() {
				try{
					if(null != mRewardListener) {
						mRewardListener.onShowFailAd(new BMAdError(302).printMsg(adEntryInfo != null ? adEntryInfo.getAdtype() : null, errorMsg));
					}
				}catch(AbstractMethodError e) {
					e.printStackTrace();
					if(null != mRewardListener) {
						mRewardListener.onShowAd();
					}
				}
			}
		});
	}
	
	/**
	 * 프래그먼트 전환시 광고 중지
	 */
	public void onPause() {
		// Pausing also destroys the adapter, so the loaded ad does not survive a pause: the next
		// load() requests a new one.
		if (null != mActivity && null != this.AdNetworkAdapter) {
			AdNetworkAdapter.onPause();
			AdNetworkAdapter.onDestroy();
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
		}
	}

	/**
	 * 프래그먼트 시작시 광고 재개
	 */
	public void onResume() {
		if (null != mActivity && null != this.AdNetworkAdapter) {
			AdNetworkAdapter.onResume();
		}
	}

	/**
	 * 광고에 사용할 Activity를 설정합니다.
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 현재 설정된 activity를 가져옵니다.
	 * @return
	 */
	public Activity getCurrentActivity() {
		return mActivity;
	}
}
