/*
 * Stores the GDPR choice as an integer in the SDK's own preferences and maps it to a three-way
 * status. setGdprConsent writes 1 or 0 and reset writes -1, all to the key both getters read, so
 * they share one stored value. checkIABConsent can overwrite that value from the standard keys a
 * consent platform leaves in the default preferences.
 */
package com.prilatec.sdk.userinfo.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.SPConst;
import com.prilatec.sdk.userinfo.SPUtil;

/**
 * The user's GDPR choice, kept in the SDK's preferences (SPConst keys), and whether the app runs
 * where GDPR applies.
 */
public class Consent {

    public enum GDPRConsentStatus {
        YES, NO, UNKNOWN
    }

    /**
     * Marks that no choice is stored. It is also the default returned for a key never written, so
     * a fresh install reports UNKNOWN.
     */
    private static final int UNSET = -1;

    private final Context mContext;
    private final SPUtil mSP;

    public Consent(Context context) {
        mContext = context;
        mSP = new SPUtil(context, SPConst.SP_NAME);
    }

    /**
     * Also stores whether the app runs in the EEA.
     */
    public Consent(Context context, boolean isEEA) {
        this(context);
        mSP.setData(SPConst.SP_GDPR_CONSENT_USE_AREA, isEEA);
    }

    public void setGdprConsent(boolean consent) {
        mSP.setData(SPConst.SP_GDPR_CONSENT, consent ? 1 : 0);
    }

    public GDPRConsentStatus getGdprConsent() {
        // Any stored number other than 1 or 0, such as -1 from reset or from the default, maps to
        // UNKNOWN.
        switch (mSP.getData(SPConst.SP_GDPR_CONSENT, UNSET)) {
            case 1: return GDPRConsentStatus.YES;
            case 0: return GDPRConsentStatus.NO;
            default: return GDPRConsentStatus.UNKNOWN;
        }
    }

    /** 1 yes, 0 no, -1 unknown. */
    public int getGdprConsentForOtherPlatform() {
        return mSP.getData(SPConst.SP_GDPR_CONSENT, UNSET);
    }

    /** True once a choice is stored. */
    public boolean isConsentObtain() {
        return getGdprConsent() != GDPRConsentStatus.UNKNOWN;
    }

    public void reset() {
        mSP.setData(SPConst.SP_GDPR_CONSENT, UNSET);
    }

    /**
     * Takes the choice a consent platform stored under the IAB TCF keys in the default
     * preferences: where GDPR applies, consent to purpose 1 (storing and reading on the device)
     * counts as yes.
     */
    public void checkIABConsent() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // If gdprApplies is missing, 0, or anything but 1, the method returns without touching
            // the stored choice. A value stored under a type other than int throws and is only
            // logged.
            if (prefs.getInt("IABTCF_gdprApplies", 0) != 1) return;
            String purposes = prefs.getString("IABTCF_PurposeConsents", "");
            // With no purpose string stored, startsWith fails and NO is written; either way, any
            // choice stored before is overwritten.
            setGdprConsent(purposes.startsWith("1"));
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad checkIABConsent error : " + e);
        }
    }
}
