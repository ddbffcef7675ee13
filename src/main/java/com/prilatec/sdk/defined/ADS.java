/*
 * Central constants for ad mediation: string identifiers for each ad network, enums that map ad
 * kinds, log events, serving modes, load states, ad-id failure causes and activity class names to
 * their string forms, and a lookup from network identifier to display name. Callers compare
 * incoming identifiers against these constants, and getNetworkName turns one into a label. Every
 * value is a compile-time constant, which lets the identifier strings serve as switch case labels.
 */
package com.prilatec.sdk.defined;

public class ADS {

    ////////////////////////////////////////////////////
    // GLOBAL PUBLIC STATIC CONST                     //
    ////////////////////////////////////////////////////
    // Ad-Network:
    public static final String AD_GOOGLE_ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
    /**
     * Each identifier is compared by exact string equality, so a value must match character for
     * character, including case.
     */
    public static final String AD_GOOGLE_ADMOB_OB = "e2678be7-2fbf-11ec-8e02-021baddf8c08";
    public static final String AD_GOOGLE_ADMANAGER = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
    public static final String AD_MOBON = "259737b6-b23d-11e7-8214-02c31b446301";
    public static final String AD_ADOP = "2d4833cf-330b-11e8-bbc3-02c31b446301";
    public static final String AD_ADOP_REWARD_NEW = "ee5efa3b-6dd9-11ec-8e02-021baddf8c08";
    public static final String AD_APPLOVIN = "b45c4d16-fa13-11e9-9e1d-02c31b446301";
    public static final String AD_APPLOVIN_MAX = "31534d43-944a-11ec-8e02-021baddf8c08";
    public static final String AD_UNITYADS = "2e88609b-d916-11e9-9e1d-02c31b446301";
    public static final String AD_ADPIE = "c7923801-a94e-11ea-8e02-021baddf8c08";
    public static final String AD_VUNGLE = "1e1947d2-eff2-11e9-9e1d-02c31b446301";
    public static final String AD_IRONSOURCE = "defa83bc-d2e0-11ea-8e02-021baddf8c08";
    public static final String AD_CRITEO = "b07341be-50ba-4710-975c-af033f0abf51";
    public static final String AD_FYBER = "b0745bea-6069-11eb-8e02-021baddf8c08";
    public static final String AD_COUPANG = "d34710de-0e82-11ee-bb90-026864a21938";
    /**
     * AD_HOUSE has no case in getNetworkName, so "HOUSE" reaches the default branch and is
     * returned unchanged as its own name.
     */
    public static final String AD_HOUSE = "HOUSE";
    public static final String AD_PANGLE = "640ab9f2-d8b8-11eb-8e02-021baddf8c08";
    public static final String AD_PUBMATIC = "ec4a2c71-58c8-11ed-a117-026864a21938";
    public static final String AD_ADFIT = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";

    /**
     * Unlike most network identifiers, this one is a readable word.
     */
    public static final String AD_TEADS = "Teads";


    /**
     * Each ad type carries a lowercase name and a numeric code from 1 to 5, e.g. TYPE_REWARD gives
     * "reward" and 3. Both fields are set only in the constructor.
     */
    public enum ADTYPE {

        TYPE_BANNER("banner", 1),
        TYPE_INTERSTITIAL("interstitial", 2),
        TYPE_REWARD("reward", 3),
        TYPE_NATIVE("native", 4),
        TYPE_APPOPEN("appopen", 5);

        private String name;
        private int code;

        ADTYPE(String _name, int _code) {
            name = _name;
            code = _code;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * getName returns the lowercase event word for each log event, e.g. TYPE_SHOWFAIL gives
     * "showfail".
     */
    public enum LOGTYPE {

        TYPE_REQ("req"),
        TYPE_LOAD("load"),
        TYPE_NOFILL("nofill"),
        TYPE_FAIL("fail"),
        TYPE_NOSHOW("noshow"),
        TYPE_SHOW("show"),
        TYPE_SHOWFAIL("showfail"),
        TYPE_CLICK("click"),
        TYPE_COMPLETE("complete"),
        TYPE_SKIP("skip"),
        TYPE_HOUSE("house");


        private String name;

        LOGTYPE(String _name) {
            name = _name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Each mode maps to a one-letter code: WARTERFALL gives "v" and BIDDING gives "b".
     */
    public enum COMPASSADTYPE {

        WARTERFALL("v"),
        BIDDING("b");

        private String name;

        COMPASSADTYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum LOADSTATUS {
        IDLE("idle"),
        LOADING("loading"),
        LOADED("loaded");

        private String name;

        LOADSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The names repeat exception class names as plain strings, except GDPR, which maps to
     * "GDPRNOTCONSENT".
     */
    public enum ADIDSTATUS {
        IO("IOException"),
        NOTAVAILABLE("GooglePlayServicesNotAvailableException"),
        REPAIRABLE("GooglePlayServicesRepairableException"),
        EXCEPTION("Exception"),
        GDPR("GDPRNOTCONSENT");

        private String name;
        ADIDSTATUS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fully qualified activity class names, so they can be compared with a running activity's
     * class name without loading the class.
     */
    public enum CLASS {
        GOOGLE("com.google.android.gms.ads.AdActivity"),
        ADOP("com.prilatec.sdk.interstitial.InterstitialAdopActivity"),
        ADOPREWARD("com.prilatec.sdk.reward.atom.RewardAdopActivity"),
        ADOPREWARDNEW("com.prilatec.sdk.reward.adop.RewardAtomActivity"),
        ADPIE_I("com.gomfactory.adpie.sdk.InterstitialActivity"),
        ADPIE_R("com.gomfactory.adpie.sdk.videoads.VideoFullScreenActivity"),
        UNITY("com.unity3d.services.ads.adunit.AdUnitActivity"),
        APPLOVIN("com.applovin.sdk.AppLovinWebViewActivity");

        private String name;

        CLASS(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Maps an identifier to a display name. Known identifiers get their label, e.g.
     * AD_APPLOVIN_MAX gives "AppLovin MAX". An empty string gives "none", and any other value is
     * returned as is. A String switch uses equals on the argument, so null throws
     * NullPointerException. A newly added network constant needs its own case here, or it comes
     * back as its raw identifier.
     */
    public static String getNetworkName(String nAdType) {
        String isAdNetWorkName;
        switch(nAdType) {
            case AD_GOOGLE_ADMOB:
                isAdNetWorkName = "Google AdMob";
                break;
            case AD_GOOGLE_ADMANAGER:
                isAdNetWorkName = "Google Ad Manager";
                break;
            case AD_GOOGLE_ADMOB_OB:
                isAdNetWorkName = "Google AdMob OB";
                break;
            case AD_MOBON:
                isAdNetWorkName = "Mobon";
                break;
            case AD_ADOP:
                isAdNetWorkName = "ADOP";
                break;
            case AD_ADOP_REWARD_NEW:
                isAdNetWorkName = "ADOP REWARD NEW";
                break;
            case AD_APPLOVIN:
                isAdNetWorkName = "AppLovin";
                break;
            case AD_APPLOVIN_MAX:
                isAdNetWorkName = "AppLovin MAX";
                break;
            case AD_UNITYADS:
                isAdNetWorkName = "UnityAds";
                break;
            case AD_ADPIE:
                isAdNetWorkName = "Adpie";
                break;
            case AD_VUNGLE:
                isAdNetWorkName = "Vungle";
                break;
            case AD_IRONSOURCE:
                isAdNetWorkName = "Ironsource";
                break;
            case AD_CRITEO:
                isAdNetWorkName = "Criteo";
                break;
            case AD_FYBER:
                isAdNetWorkName = "Fyber";
                break;
            case AD_COUPANG:
                isAdNetWorkName = "Coupang";
                break;
            case AD_PANGLE:
                isAdNetWorkName = "Pangle";
                break;
            case AD_PUBMATIC:
                isAdNetWorkName = "PubMatic";
                break;
            case AD_ADFIT:
                isAdNetWorkName = "Adfit";
                break;
            case AD_TEADS:
                isAdNetWorkName = "Teads";
                break;
            default:
                // Only reached by values matching no case, so an unknown identifier still gives a
                // readable result instead of failing.
                if (nAdType.isEmpty()) {
                    isAdNetWorkName = "none";
                } else {
                    isAdNetWorkName = nAdType;
                }
                break;
        }

        return isAdNetWorkName;
    }
}
