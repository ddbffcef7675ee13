/*
 * Loads and shows one interstitial for a zone through a small state machine in loadStatus. load
 * from IDLE moves to LOADING and fetches serving data with a DataParsingTask, using the device
 * country. On success, callBidmadAd creates the SDK interstitial and loads it with the fetched
 * entries. Its callbacks then set loadStatus to LOADED or back to IDLE and forward each event to
 * mInterstitialListener. loadFailed sends logs, resets to IDLE and reports error 111. show only
 * delegates when the SDK interstitial reports itself loaded.
 */
package ad.helper.openbidding.interstitial;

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
import com.prilatec.sdk.interstitial.InterstitialListener;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.List;

public class InterstitialModule extends BaseAdLayout {
	private Activity mActivity;
	private DeviceInfo info;
	protected String directNo;
	protected String nSuccesCode = "-1";
	protected AdEntry mAdinfo;
	// 로드 상태
	private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
	/**
	 * The SDK object that actually loads and shows. A new one is created for each successful data
	 * fetch, and it is set to null after a show.
	 */
	private com.prilatec.sdk.interstitial.InterstitialModule mBidmadInterstitial;

	private InterstitialListener mInterstitialListener = null;

	public InterstitialModule(Activity activity) {
		// The layout gets the application context, so getContext returns that, while the SDK
		// interstitial is given mActivity.
		super(activity.getApplicationContext());
		mActivity = activity;

		initUI();

	}

	public void setAdInfo(String zoneid) {
		// Must run before setObhVersion or load, since both read mAdinfo.
		mAdinfo = new AdEntry(zoneid);
	}
	public void setObhVersion(String ver){
		mAdinfo.setObhversion(ver);
	}

	protected void initUI() {
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial Interstitial");

		} catch (Exception e) {
			OBHLog.write("AdmobOpenBiddingHeler", "BaseInterstitial initUI error : " + e.toString());

		}

	}

	public void load(){
		try {
			// IDLE starts a fetch. While LOADING, further calls do nothing, so duplicate loads
			// during a request are dropped. While LOADED, a call repeats the load event through
			// loadAd.
			if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())){
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				reqServingData(getContext());
			}else{
				if (isLoaded()) {
					loadAd();
				}
			}
		} catch (Exception e) {
			// A request that could not start is reported as a failure, which also returns to IDLE.
			OBHLog.write("AdmobOpenBiddingHeler","BaseInterstitial load error : " + e.toString());
			loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	public void show() {
		// Does nothing when no ad is ready; callers check isLoaded first.
		if(mBidmadInterstitial != null && mBidmadInterstitial.isLoaded()) {
			mBidmadInterstitial.show();
		}
	}

	public boolean isLoaded() {
		boolean isLoad = false;
		// Only LOADED counts; LOADING and IDLE both return false.
		if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
			isLoad = true;
		}
		return isLoad;
	}

	public void setInterstitialListener(InterstitialListener l) {
		mInterstitialListener = l;
	}

	public InterstitialListener getInterstitialListener() {
		return mInterstitialListener;
	}

	protected void loadAd() {
		// The load log is sent only when moving into LOADED, so a repeated load while LOADED fires
		// onLoadAd again without another log.
		if(!isLoaded()) {
			loadStatus = ADS.LOADSTATUS.LOADED.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),
					ADS.LOGTYPE.TYPE_LOAD.getName(), mAdinfo);
		}

		if (mInterstitialListener != null) {
			mInterstitialListener.onLoadAd();
		}
	}

	protected void showAd() {
		// Going back to IDLE means the next load starts a new fetch.
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(),
				mAdinfo);

		if (mInterstitialListener != null) {
			mInterstitialListener.onShowAd();
		}
	}

	// 로딩 실패
	protected void loadFailed(String logType) {

		// Clears child views of the layout, then sends two logs: one of the given type and one
		// marking no show.
		removeAllViews();

		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), logType, mAdinfo);
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(),
				ADS.LOGTYPE.TYPE_NOSHOW.getName(), mAdinfo);

		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		if (mInterstitialListener != null) {
			// Error code 111 is reported whatever logType was passed.
			mInterstitialListener.onLoadFailAd(new BMAdError(111).printMsg());
		}
	}

	private void callBidmadAd(final InterstitialModule baseOBInterstitial, List<AdEntry> entries) {
		// Replaces any previous SDK interstitial.
		mBidmadInterstitial = new com.prilatec.sdk.interstitial.InterstitialModule(getCurrentActivity());
		com.prilatec.sdk.interstitial.InterstitialListener listener = new com.prilatec.sdk.interstitial.InterstitialListener() {
			@Override
			public void onLoadAd() {
				// Sets LOADED directly, without the load log that loadAd sends.
				loadStatus = ADS.LOADSTATUS.LOADED.getName();
				// The listener is looked up when the event fires, so one set after load still
				// receives it.
				InterstitialListener listener = baseOBInterstitial.getInterstitialListener();
				if(listener != null) {
					listener.onLoadAd();
				}
			}

			@Override
			public void onShowAd() {
				// Dropped after a show, so show does nothing until a new fetch completes.
				mBidmadInterstitial = null;
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				InterstitialListener listener = baseOBInterstitial.getInterstitialListener();
				if(listener != null) {
					listener.onShowAd();
				}
			}

			@Override
			public void onCloseAd() {
				InterstitialListener listener = baseOBInterstitial.getInterstitialListener();
				if(listener != null) {
					listener.onCloseAd();
				}
			}

			@Override
			public void onLoadFailAd(BMAdError error) {
				// Back to IDLE so the next load starts a new fetch instead of being ignored as
				// LOADING.
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				InterstitialListener listener = baseOBInterstitial.getInterstitialListener();
				if(listener != null) {
					listener.onLoadFailAd(error);
				}
			}

			@Override
			public void onShowFailAd(BMAdError error) {
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				InterstitialListener listener = baseOBInterstitial.getInterstitialListener();
				if(listener != null) {
					listener.onShowFailAd(error);
				}
			}
		};

		mBidmadInterstitial.setInterstitialListener(listener);
		// The version is written again before each SDK load.
		mAdinfo.setObhversion(Constant.getSDKVersion());
		mBidmadInterstitial.load(mAdinfo, entries);
	}

	protected void loadClose() {
		if (mInterstitialListener != null) {
			OBHLog.write("AdmobOpenBiddingHeler","InterstitialListener : close");
			mInterstitialListener.onCloseAd();
		}
	}

	private void reqServingData(Context mContext) {
		// Needs DeviceInfo from initUI; if initUI failed, info is null and load logs the
		// exception and reports a load failure.
		String country = info.getCountry().toUpperCase();
		mAdinfo.setCountry(country);

		nSuccesCode = "-1";
		DataParsingTask jparsing = new DataParsingTask(ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), mAdinfo, mContext, new DataParsingTask.DataParsingTaskCallback() {
			@Override
			public void complete(List<AdEntry> entries) {
				// Entries go to callBidmadAd. On failure the 113 error is only printed; the
				// listener receives the 111 error from loadFailed.
				callBidmadAd(InterstitialModule.this, entries);
			}

			@Override
			public void fail() {
				OBHLog.write("AdmobOpenBiddingHeler","Interstitial Ad Data Parsing Failed");
				new BMAdError(113).printMsg(null,"Interstitial Ad Data Parsing Failed");
				loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		});
		jparsing.start();
	}
	public Activity getCurrentActivity() {
		return mActivity;
	}
}
