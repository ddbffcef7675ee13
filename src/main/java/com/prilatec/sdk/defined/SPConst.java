/*
 * Holds a preferences file name and the key names stored in it as constants. A value must be read
 * and written under the same string, so renaming a key leaves values stored under the old name
 * unreachable.
 */
package com.prilatec.sdk.defined;

public class SPConst {

    public static final String SP_NAME = "adopPref";
    public static final String SP_GDPR_CONSENT = "gdprConsent";
    public static final String SP_GDPR_CONSENT_USE_AREA = "gdprConsentUseArea";
    public static final String SP_BIDDMAD_UUID = "BidmadUUID";
    public static final String SP_IS_FIRST = "isAdopFirstCheck";
    public static final String SP_AD_FREQUENCY_STATUS = "BidmadADFrequencyStatus";
    public static final String SP_AD_FREQUENCY_END_TIME = "BidmadADFrequencyEndTime";
}
