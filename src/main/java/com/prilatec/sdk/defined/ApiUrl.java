/*
 * URL templates for remote endpoints. Most hold %s placeholders filled in order, as String.format
 * does. The number of arguments must match the number of placeholders, and formatting inserts
 * values as given, so query values need URL encoding beforehand.
 */
package com.prilatec.sdk.defined;

public class ApiUrl {
    ////////////////////////////////////////////////////
    // GLOBAL PUBLIC STATIC CONST                     //
    ////////////////////////////////////////////////////
    public static final String ADOP_URL = "https://sdkvendor.example";
    /**
     * Takes two arguments, sid then uid.
     */
    public static final String AUTH_URL = "https://mediation.sdkvendor.example/api/bidmadAuthCheck.php?sid=%s&uid=%s";
    public static final String LOG2_IMP = "https://log2.sdkvendor.example/compass/imp?z=%s&a=%s&adver_type=compass";
    public static final String LOG2_RES = "https://log2.sdkvendor.example/compass/res?z=%s&a=%s&adver_type=compass";
    /**
     * Takes fourteen arguments in the order u, g, c, cm, ta, i, ig, ar, tp, pa, pf, pp, rg, r. The
     * adt=video parameter is fixed in the template.
     */
    public static final String DSP_C = "https://dsp.sdkvendor.example/serving/c?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&adt=video&rg=%s&r=%s";
    /**
     * Takes four arguments: area_idx, id, ct, ai.
     */
    public static final String COMPASS_MS = "https://mediation.sdkvendor.example/serving/ms3.php?area_idx=%s&id=%s&ct=%s&ai=%s";
    public static final String SITE_URL = "https://mediation.sdkvendor.example/api/bidmadPriorityInfo.php?sid=%s";
    public static final String ARPM_AREA = "https://mediation.sdkvendor.example/api/bidmadArpmArea.php?sid=%s";
    public static final String ARPM_DATA = "https://mediation.sdkvendor.example/api/bidmadArpmInfo.php?aidx=%s";
    /**
     * Takes the same first thirteen arguments as DSP_C, then ty as the fourteenth.
     */
    public static final String ATOMV_IMPV = "https://atomvideolog.sdkvendor.example/imp_v?u=%s&g=%s&c=%s&cm=%s&ta=%s&i=%s&ig=%s&ar=%s&tp=%s&pa=%s&pf=%s&pp=%s&rg=%s&ty=%s";
    public static final String COUPANG_URL = "https://ad.recopartner.example/adReco/?adid=%s&subid=%s&di=%s&size=%s";
    public static final String COUPANG_PASS_URL = "https://coupang-api.sdkvendor-kr.example/ad?adid=%s&subId=%s";
    public static final String INSIGHT_URL = "https://insight.sdkvendor.example/label";
    public static final String PRIVACY_URL = "https://mediation-sdk.example/privacy_policy.html";
    public static final String APPINFO_AC = "https://appinfo.sdkvendor.example/app_collect.php";

}
