/*
 * Validates an app key, initialises the ad adapters found at runtime, then asks the auth-check
 * endpoint which features the site has and, if preload is on, starts preloading. execute is the
 * entry point: it checks the key's shape, runs the consent check and walks the adapter stream,
 * calling init on each adapter. When that stream completes, it records adapter versions and starts
 * adApiCall on an io thread. The static isInit flag is shared by all instances, so after one run
 * succeeds, later execute calls go straight to the listener.
 */
package ad.helper.openbidding.initialize;

import ad.helper.openbidding.OBHLog;
import ad.helper.openbidding.initialize.preload.AdPrecedency;
import ad.helper.openbidding.initialize.testtool.BidmadManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prilatec.sdk.BMAdError;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.adapters.Adapter;
import com.prilatec.sdk.adapters.AdapterUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class BaseAuthTask {

    /**
     * Holds the application context when built from an Activity; used for consent, adapter lookup,
     * the advertising ID and manifest reads.
     */
    private Context mContext = null;
    /**
     * Set only when an Activity is available; preloading needs it and is skipped while it is null.
     */
    private Activity mActivity = null;
    /**
     * Trimmed key kept by execute and reused as the sid in the auth request and as the site id for
     * preloading.
     */
    private String validationKey = null;
    /**
     * Static, so it spans every instance in the process; set true only in the adapter stream's
     * completion handler.
     */
    private static boolean isInit = false;
    private BidmadInitializeListener initializeListener = null;

    /**
     * A plain Context leaves mActivity null unless it is itself an Activity, which turns off
     * preloading later.
     */
    public BaseAuthTask(Context context){
        mContext = context;
        if(context instanceof Activity) mActivity = (Activity) context;
    }

    public BaseAuthTask(Activity context){
        mActivity = context;
        mContext = context.getApplicationContext();
    }

    public void execute(String key) {

        // Once initialised, a repeat call only reports true to the listener.
        if(!isInit) {
            // A malformed key reports false and stops before any adapter work.
            if((validationKey = setValidKey(key)) == null) {
                if(initializeListener != null) initializeListener.onInitialized(isInit);
                return;
            }
            // With a null context nothing more runs and the listener is never called.
            if(mContext != null) {
                new Consent(mContext).checkIABConsent();
                // Null adapters are dropped and each remaining one is initialised as it arrives;
                // an error only logs and ends the stream without reaching the completion block, so
                // the listener is not called.
                AdapterUtil.checkAdapter(mContext)
                        .filter(adapter -> adapter != null)
                        .subscribe(
                                adapter -> adapter.init(),
                                e -> {
                                    new BMAdError(100).printMsg();
                                    OBHLog.exact("", "Bidmad Adapter Check Error : "+e.getMessage(), "e");
                                },
                                () -> {
                                    // With no registered adapters, the warning exception is thrown
                                    // before the flag, version, request and listener steps below.
                                    if(Adapter.adaptedMap.size() <= 0) {
                                        isInit = false;
                                        // Thrown without a stack trace so only the warning text is shown
                                        throw new IllegalStateException("\n" +
                                                "*************************************  WARING  **************************************\n" +
                                                "* The initialization of the BidmadSDK has failed.                                   *\n" +
                                                "* This is because BidmadSDK does not have any compatible ad adapters to rely on.    *\n" +
                                                "* Please configure the ad adapter dependencies and try initializing again.          *\n" +
                                                "*************************************************************************************"
                                        ) {
                                            @Override
                                            public synchronized Throwable fillInStackTrace() {
                                                return this;
                                            }
                                        };
                                    }
                                    // Versions and the auth request come only after the adapter
                                    // stream has completed.
                                    isInit = true;
                                    setAdaptersVersion();
                                    adApiCall();
                                    if(initializeListener != null) initializeListener.onInitialized(isInit);
                                });
            }
        } else {
            if(initializeListener != null) initializeListener.onInitialized(isInit);
        }

    }

    /**
     * Builds a JSON object that maps each network name from ADS.getNetworkName to its adapter
     * version, skipping three listed keys, and hands its text to AdapterUtil.setVersions; a
     * JSONException leaves the versions unset and is only logged.
     */
    private void setAdaptersVersion() {
        try {
            JSONObject versions = new JSONObject();
            for(String key : Adapter.adaptedMap.keySet()) {
                if ("e2678be7-2fbf-11ec-8e02-021baddf8c08".equals(key)
                        || "41350b05-4415-44b2-8e17-b5fe52d1bd6e".equals(key)
                        || "31534d43-944a-11ec-8e02-021baddf8c08".equals(key)) continue;
                versions.put(ADS.getNetworkName(key), Adapter.adaptedMap.get(key).getVersion());
            }
            AdapterUtil.setVersions(versions.toString());
            OBHLog.exact("", "[Bidmad Adapter Version Info]\n" + versions, "d");
        } catch (JSONException e) {
            OBHLog.exact("", "Bidmad Adapter Version Info Error : "+e.getMessage(), "d");
        }
    }

    /**
     * Gives this class access to AdPrecedency's protected constructor.
     */
    private class AdPreload extends AdPrecedency {
        public AdPreload(Activity activity, String _siteid) {
            super(activity, _siteid);
        }
    }

    @SuppressLint("CheckResult")
    private void adApiCall(){
        // The request runs on io with the key and advertising ID; any failure is logged and
        // returns null, which RxJava 2 routes to the error handler rather than to the success
        // handler.
        Observable.fromCallable(() -> {
            AuthData authData = null;
            String domain = "https://ads.example";
            String url = "/api/bidmadAuthCheck.php?sid=%s&uid=%s";

            try {
                JSONObject jsonObject = ConnectionUtil.getJSONFromUrl(ConnectionUtil.makeUrl(domain + url, validationKey, Common.getADID(mContext)));
                if (jsonObject == null) throw new Exception("BaseAuthTask jsonObject null");
                if (!jsonObject.getString("status").equals("200")) throw new Exception("server status not 200");
                JSONObject users = jsonObject.getJSONObject("result");
                if(users == null) throw new Exception("result value none");

                // getBoolean throws when a key is missing, so if any of the three fields is absent
                // the whole AuthData is discarded.
                boolean preload = users.getBoolean("preload");
                boolean arpm = users.getBoolean("arpm");
                boolean tools = users.getBoolean("testtool");

                authData = new AuthData();
                authData.setSiteId(validationKey);
                authData.setPreload(preload);
                authData.setArpm(arpm);
                authData.setTools(tools);
                // Stored globally whether or not preload is on.
                BidmadManager.setAuthData(authData);
            } catch (Exception e) {
                OBHLog.write("", "BaseAuthTask parsing error : " + e.getMessage());
            }
            return authData;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
                authData -> {
                    // Preloading needs an Activity, a parsed reply and the preload flag, and is
                    // submitted from the main thread.
                    if(mActivity != null && authData != null && authData.isPreload()) {
                        new AdPreload(mActivity, validationKey).submit();
                    }
                },
                e -> {
                    OBHLog.write("", "BaseAuthTask error : " + e.toString());
                }
        );
    }

    /**
     * Accepts a trimmed key only as five hyphen-separated groups of 8, 4, 4, 4 and 12 characters,
     * for example aaaaaaaa-bbbb-cccc-dddd-eeeeeeeeeeee; the characters themselves are not checked.
     * A null key throws inside the try and is reported like any invalid key.
     */
    private String setValidKey(String key) {
        String retStr;
        try {
            retStr = key.trim();
            // split drops trailing empty parts, so "aaaaaaaa-bbbb-cccc-dddd-" yields four parts
            // and fails the length check.
            String[] keyArr = retStr.split("-");
            if(retStr.isEmpty() || keyArr.length != 5
                    || keyArr[0].length() != 8 || keyArr[1].length() != 4
                    || keyArr[2].length() != 4 || keyArr[3].length() != 4
                    || keyArr[4].length() != 12
            ) {
                throw new Exception("Invalid Bidmad App Key!!");
            }
        } catch(Exception e) {
            new BMAdError(100).printMsg();
            OBHLog.exact("", "Bidmad AppKey Error : "+e.getMessage(), "e");
            return null;
        }
        OBHLog.exact("", "Bidmad AppKey : "+retStr, "d");
        return retStr;
    }

    /**
     * Static view of the shared flag; false until some instance finishes adapter setup.
     */
    public static boolean getInitStatus() {
        return isInit;
    }

    /**
     * Returns the manifest meta-data app key, or an empty string when the meta-data, the entry or
     * the package lookup is missing, so the result is never null.
     */
    public String getManifestSiteId() {
        PackageManager pm = mContext.getPackageManager();
        String retStr = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if(info != null && info.metaData != null) {
                retStr = info.metaData.getString("com.prilatec.sdk.APP_KEY");
                if(retStr == null) retStr = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            OBHLog.exact("", "Manifest empty AppKey Info", "e");
            retStr = "";
        }
        return retStr;
    }

    /**
     * The field is read when a result is delivered, so a listener set after execute still hears an
     * asynchronous completion but misses an early key failure.
     */
    public void setInitializeListener(BidmadInitializeListener _listener) {
        initializeListener = _listener;
    }

}
