/*
 * Keeps SDK-wide flags in static fields, so they hold for the whole process and any caller sees
 * the last value set. getADID checks the stored consent before querying the advertising id and
 * turns each failure into a status name. getUUID reads the install id from shared preferences and
 * creates it on first use.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.defined.SPConst;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;

import java.io.IOException;
import java.util.UUID;

/**
 * SDK-wide settings and device identifiers.
 */
public class Common {

    private static final String SDK_VERSION = "1.0.0";

    private static boolean isDebug = false;

    /** Never null: the AdMob adapters call isEmpty on it. */
    private static String ggTestDeviceid = "";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static boolean isDEBUG() {
        return isDebug;
    }

    public static void setDebugging(boolean debug) {
        isDebug = debug;
    }

    public static String getGgTestDeviceid() {
        return ggTestDeviceid;
    }

    public static void setGgTestDeviceid(String id) {
        ggTestDeviceid = id != null ? id : "";
    }

    /**
     * The advertising id. Blocks, so it must run off the main thread. On failure, or when the
     * user refused GDPR consent, it returns the ADS.ADIDSTATUS name of the cause instead.
     */
    public static String getADID(Context context) {
        Consent consent = new Consent(context);
        // When isConsentObtain is true and the GDPR answer is anything other than YES, the status
        // name replaces the id; when isConsentObtain is false, the id is read as usual.
        if (consent.isConsentObtain() && consent.getGdprConsent() != Consent.GDPRConsentStatus.YES) {
            return ADS.ADIDSTATUS.GDPR.getName();
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId();
        } catch (IOException e) {
            return status(ADS.ADIDSTATUS.IO, e);
        } catch (GooglePlayServicesNotAvailableException e) {
            return status(ADS.ADIDSTATUS.NOTAVAILABLE, e);
        } catch (GooglePlayServicesRepairableException e) {
            return status(ADS.ADIDSTATUS.REPAIRABLE, e);
        } catch (Exception e) {
            return status(ADS.ADIDSTATUS.EXCEPTION, e);
        }
    }

    private static String status(ADS.ADIDSTATUS status, Exception e) {
        // Logs with an empty tag; the status name is then what the caller of getADID receives.
        LogUtil.write_Log("", "Bidmad getADID error : " + e);
        return status.getName();
    }

    /**
     * An install id, made once and kept in the SDK's preferences.
     */
    public static String getUUID(Context context) {
        SPUtil sp = new SPUtil(context, SPConst.SP_NAME);
        String uuid = sp.getData(SPConst.SP_BIDDMAD_UUID, "");
        // The first call stores a random UUID, and later calls read the same stored value back.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            sp.setData(SPConst.SP_BIDDMAD_UUID, uuid);
        }
        return uuid;
    }
}
