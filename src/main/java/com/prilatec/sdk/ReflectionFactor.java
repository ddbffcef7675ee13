/*
 * Holds the fixed strings for the adapter lookup: the adapter base package, suffixes for each ad
 * format, and names for each ad network. AdfitAdapter uses ClassNameNetwork.ADFIT's VALUE as its
 * name and its lowercased constant name "adfit" as its package, which with NETWORK_ADAPTER and a
 * dot gives com.prilatec.sdk.adapter.adfit, the package that holds the Adfit adapter classes.
 */
package com.prilatec.sdk;

/**
 * enum class
 *
 */
public class ReflectionFactor {

    public enum PackageName {
        NETWORK_ADAPTER("com.prilatec.sdk.adapter");

        public final String VALUE;

        PackageName(String value) {
            VALUE = value;
        }
    }

    public enum AdTypeName {
        BANNER("AdView"),
        INTERSTITIAL("Interstitial"),
        REWARD("Reward"),
        NATIVEAD("Native"),
        APPOPEN("AppOpen");

        public final String VALUE;

        AdTypeName(String value) {
            VALUE = value;
        }
    }

    public enum ClassNameNetwork {

        ADMOB("AdMob"),
        ADMANAGER("AdManager"),
        APPLOVIN("Applovin"),
        APPLOVINMAX("ApplovinMAX"),
        IRONSOURCE("IronSource"),
        UNITYADS("UnityAds"),
        VUNGLE("Vungle"),
        ADFIT("Adfit"),
        ADOP("Adop"),
        ATOM("Atom"),
        ADPIE("Adpie"),
        FYBER("Fyber"),
        PANGLE("Pangle"),
        PUBMATIC("PubMatic"),
        MOBON("Mobon"),
        COUPANG("Coupang"),
        CRITEO("Criteo");

        public final String VALUE;

        ClassNameNetwork(final String value) {
            VALUE = value;
        }
    }

}
