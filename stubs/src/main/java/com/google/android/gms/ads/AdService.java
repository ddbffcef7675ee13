// Stand-in for the Google ad service behind Google Mobile Ads (not an SDK class): decides each request.
// An empty or malformed ad unit id fails as an invalid request; no active network fails as a network error;
// Google's public demo units (AdMob publisher ca-app-pub-3940256099942544, Ad Manager networks 6499 and
// 21775744923), and any unit requested from a test device named in RequestConfiguration.setTestDeviceIds,
// are filled with a test ad; every other unit has no inventory here and gets no fill.
// The device's test id is the upper-case MD5 hex of its ANDROID_ID (logged on a no fill, as the SDK does).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public final class AdService {
    private static final Pattern ADMOB_UNIT = Pattern.compile("ca-app-pub-(\\d+)/\\d+");
    private static final Pattern AD_MANAGER_UNIT = Pattern.compile("/(\\d+)(/[^/\\s]+)+");
    private static Context appContext;

    public interface Result {
        void onFill();

        void onError(LoadAdError error);
    }

    private AdService() {
    }

    static void init(Context context) {
        if (context != null) appContext = context.getApplicationContext();
    }

    /** Decides the request and answers on the main thread. */
    public static void request(Context context, String adUnitId, final Result result) {
        init(context);
        final LoadAdError error = decide(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) result.onFill();
                else result.onError(error);
            }
        });
    }

    private static LoadAdError decide(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Ad unit ID is empty.");
        }
        String unit = adUnitId.trim();
        String publisher;
        if (ADMOB_UNIT.matcher(unit).matches()) {
            publisher = unit.substring("ca-app-pub-".length(), unit.indexOf('/'));
        } else if (AD_MANAGER_UNIT.matcher(unit).matches()) {
            publisher = unit.split("/")[1];
        } else {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + unit);
        }
        if (!isOnline()) {
            return new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network error.");
        }
        boolean demo = publisher.equals("3940256099942544") || publisher.equals("6499") || publisher.equals("21775744923");
        String deviceId = deviceId();
        if (demo || MobileAds.getRequestConfiguration().getTestDeviceIds().contains(deviceId)) {
            return null;
        }
        Log.i("Ads", "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"" + deviceId
                + "\")) to get test ads on this device.");
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    private static boolean isOnline() {
        if (appContext == null) return true;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The id this device has as a test device. */
    public static String deviceId() {
        String androidId = appContext == null ? null
                : Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
