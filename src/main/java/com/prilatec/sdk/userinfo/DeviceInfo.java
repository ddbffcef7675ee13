/*
 * Builds log records for ad events and sends JSON by HTTPS POST, backed by device and app facts
 * such as package name, model, API level and locale country. The Context given to the constructor
 * serves the package name, preference and connectivity lookups. getAdidLogData merges those facts
 * with fields of an AdEntry into one JSONObject and tells the static LogListener, shared by every
 * instance, about each record. Each helper catches its own exceptions and logs them, so failures
 * come back as empty or default values rather than thrown errors.
 */
package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.entity.UserEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Static, so the one listener set through setLogListener is used by every instance when
	 * getAdidLogData builds a record.
	 */
	private static LogListener mLogListener;

	private Context mContext;
	
	public DeviceInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds a UserEntity with empty latitude, longitude and address; any exception is logged
	 * rather than thrown.
	 */
	public void getDeviceInfo() {
		try {
			UserEntity ue = new UserEntity();
			ue.setLatitude("");
			ue.setLongitude("");
			ue.setAddr("");
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad deviceInfo error : " + e.toString());
		}
	}
	
	/**
	 * Returns true only while the "isAdopFirstCheck" flag in the "adopPref" preferences is unset
	 * or false, and sets it in that case, so the next call returns false. If SPUtil throws before
	 * the read, result stays false and true is returned.
	 */
	private boolean checkAppFirstExecute() {
		boolean result = false;
		try {
			SPUtil mSP = new SPUtil(mContext , "adopPref");
			result = mSP.getData("isAdopFirstCheck" , false);
			LogUtil.write_Log("", "checkAppFirstExecute : "+result);
			if(!result) {
				mSP.setData("isAdopFirstCheck", true);
			}
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad checkAppFirstExecute error : " + e.toString());
		}
		return !result;
	}
	
	/**
	 * Returns the HTTP status code as text, for example "200", or "" if opening, writing or
	 * reading the status throws; connect and read timeouts are each 3000 ms.
	 */
	public String callApiForPost(String strURL, JSONObject jsonObj) {
		HttpsURLConnection conn = null;
		OutputStream os = null;
		BufferedReader br = null;
		String resultStr = "";
		try {
			URL url = new URL(strURL);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setDoOutput(true);
			os = conn.getOutputStream();
			os.flush();
			os.write(jsonObj.toString().getBytes(Charset.forName("UTF-8")));

			resultStr = String.valueOf(conn.getResponseCode());
			// Status codes 200 to 299 open the normal input stream; every other code opens the
			// error stream.
			if (200 <= Integer.parseInt(resultStr) && Integer.parseInt(resultStr) <= 299) {
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad callApiForPost Error URL : " + strURL);
			LogUtil.write_Log("", "Bidmad callApiForPost Error : " + e.toString());
		}

		finally {
			// Each close sits in its own try, so a failure closing one resource still lets the
			// later ones close.
			try {
				br.close();
			} catch (Exception e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {

			}
		}
		return resultStr;
	}

	/**
	 * Fills the record from adInfo and device facts; an exception partway is logged and the partly
	 * filled object is still returned.
	 */
	public JSONObject getAdidLogData(String adType, String logType, AdEntry adInfo) {
		JSONObject jsonObj = new JSONObject();
		try {
			String adName = ADS.getNetworkName(adInfo.getAdtype());
			String param = "";
			// The two ADOP network types send an empty param; any other type sends its adcode,
			// plus "/" and pubid when pubid is non-empty, so adcode "abc" with pubid "123" gives
			// "abc/123".
			if(!ADS.AD_ADOP.equals(adInfo.getAdtype()) && !ADS.AD_ADOP_REWARD_NEW.equals(adInfo.getAdtype())) {
				param = adInfo.getAdcode();
				if(!adInfo.getPubid().isEmpty()) {
					param +="/"+adInfo.getPubid();
				}
			}
			
			jsonObj.put("id", adInfo.getAdid());
			jsonObj.put("uuid", adInfo.getUuid());
			jsonObj.put("packageNm", getPackageName());
			jsonObj.put("p", "a");
			jsonObj.put("originIdx", adInfo.getRealzoneid());
			jsonObj.put("areaIdx", adInfo.getAreaidx());
			jsonObj.put("networkIdx", adInfo.getAdtype());
			jsonObj.put("networkNm", adName);
			jsonObj.put("fp", adInfo.getPrice());
			jsonObj.put("param", param);
			jsonObj.put("order", adInfo.getOrder());
			jsonObj.put("country", getCountry());
			jsonObj.put("adType", adType);
			jsonObj.put("logType", logType);
			jsonObj.put("sessionId", adInfo.getSsid());
			jsonObj.put("sdkVer", Common.getSDKVersion());
			jsonObj.put("obhVer", adInfo.getObhversion());
			jsonObj.put("apiVer", getApiVersion());
			jsonObj.put("modelNm", getModelName());
			jsonObj.put("cuid", AdOption.getInstance().getCuid());
			jsonObj.put("adaptersver", AdapterUtil.getVersions());
			// The listener receives the network name, log type and session id before the record is
			// logged.
			if (null != mLogListener) {
				mLogListener.onRead(adName, logType, adInfo.getSsid());
			}
			LogUtil.write_Log("", "Bidmad getAdidLogData : " + jsonObj.toString());
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad getAdidLogData : " + e.toString());
		}
		return jsonObj;
	}
	
	public static void setLogListener(LogListener listener) {
		mLogListener = listener;
	}

	/**
	 * Returns "" if the lookup throws; getModelName, getApiVersion, getRelVersion and getCountry
	 * use the same fallback.
	 */
	private String getPackageName() {
		String pkgNm = "";
		try {
			pkgNm = mContext.getPackageName();
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad getPackageName error : " + e.toString());
		}
		return pkgNm;
	}
	
	private String getModelName() {
		String modelName = "";
		try {
			modelName = Build.MODEL;
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad modelName error : " + e.toString());
		}
		return modelName;
	}
	
	private String getApiVersion() {
		String apiVersion = "";
		try {
			apiVersion = String.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad getApiVersion error : " + e.toString());
		}
		return apiVersion;
	}
	
	private String getRelVersion() {
		String relName = "";
		try {
			relName = Build.VERSION.RELEASE;
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad getRelVersion error : " + e.toString());
		}
		return relName;
	}
	
	public String getCountry() {
		String countryStr = "";
		try {
			Locale locale = Locale.getDefault();
			countryStr = locale.getCountry();
		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad getCountry error : " + e.toString());
		}
		return countryStr;
	}

	/**
	 * Gives "W" for a connected Wi-Fi network, "M" for connected mobile, "N" when nothing is
	 * active, the network is not connected or is another type, and "" if the lookup throws.
	 */
	private String getNetworkType() {
		String result = "N";
		try {
			NetworkInfo info = getNetworkInfo();
			if (null != info) {
				if (info.isConnected()) {
					if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						result = "W";
					} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						result = "M";
					}
				}
			}
		} catch (Exception e) {
			result = "";
			LogUtil.write_Log("", "Bidmad getNetworkType error : " + e.toString());
		}
		return result;
	}

	/**
	 * Returns null when no network is active, which getNetworkType reports as "N".
	 */
	private NetworkInfo getNetworkInfo() {
		ConnectivityManager mManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mManager.getActiveNetworkInfo();
	}

}
