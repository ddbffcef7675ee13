/*
 * Maps network keys to display names: TargetName fixes a display name per network, and
 * getNetworkName swaps a known key string for the matching name, passing other keys through
 * unchanged and turning an empty key into "none".
 */
package ad.helper.openbidding.initialize.testtool.utils;

public class Common {
    /**
     * Each constant overrides getValue to return its own value field; ADOPEX is the only constant
     * that no key in getNetworkName maps to.
     */
    public enum TargetName {
        ADMOB("GoogleAdMob") {
            @Override
            public String getValue() {
                return ADMOB.value;
            }
        },
        ADMANAGER("GoogleAdManager") {
            @Override
            public String getValue() {
                return ADMANAGER.value;
            }
        },
        APPLOVIN("Applovin") {
            @Override
            public String getValue() {
                return APPLOVIN.value;
            }
        },
        IRONSOURCE("IronSource") {
            @Override
            public String getValue() {
                return IRONSOURCE.value;
            }
        },
        UNITYADS("UnityAds") {
            @Override
            public String getValue() {
                return UNITYADS.value;
            }
        },
        VUNGLE("Vungle") {
            @Override
            public String getValue() {
                return VUNGLE.value;
            }
        },
        ADFIT("Adfit") {
            @Override
            public String getValue() {
                return ADFIT.value;
            }
        },
        ADOPEX("AdopEx") {
            @Override
            public String getValue() {
                return ADOPEX.value;
            }
        },
        ADOP("Adop") {
            @Override
            public String getValue() {
                return ADOP.value;
            }
        },
        ATOM("Atom") {
            @Override
            public String getValue() {
                return ATOM.value;
            }
        },
        ADPIE("Adpie") {
            @Override
            public String getValue() {
                return ADPIE.value;
            }
        },
        FYBER("Fyber") {
            @Override
            public String getValue() {
                return FYBER.value;
            }
        },
        PANGLE("Pangle") {
            @Override
            public String getValue() {
                return PANGLE.value;
            }
        },
        PUBMATIC("PubMatic") {
            @Override
            public String getValue() {
                return PUBMATIC.value;
            }
        },
        MOBON("Mobon") {
            @Override
            public String getValue() {
                return MOBON.value;
            }
        },
        COUPANG("Coupang") {
            @Override
            public String getValue() {
                return COUPANG.value;
            }
        };

        /**
         * Set once by the constructor; the per-constant getValue methods read it through the
         * constant name, which works because the enum body can see its own private field.
         */
        private final String value;

        TargetName(String value) {
            this.value = value;
        }
        /**
         * Abstract, so every constant must supply a body; each one returns the string given to its
         * constructor.
         */
        public abstract String getValue();
    }

    /**
     * The switch on a String calls key.hashCode(), so a null key throws NullPointerException
     * rather than reaching the default branch.
     */
    public static String getNetworkName(String key) {
        switch (key) {
            // Each case matches the whole string exactly and case-sensitively, so a key with other
            // letter case or extra spaces falls to the default branch.
            case "1e1947d2-eff2-11e9-9e1d-02c31b446301":
                // Reassigning the parameter means the one return below serves every branch.
                key = TargetName.VUNGLE.getValue();
                break;

            case "2d4833cf-330b-11e8-bbc3-02c31b446301":
                key = TargetName.ADOP.getValue();
                break;

            case "b45c4d16-fa13-11e9-9e1d-02c31b446301":
                key = TargetName.APPLOVIN.getValue();
                break;

            case "2e88609b-d916-11e9-9e1d-02c31b446301":
                key = TargetName.UNITYADS.getValue();
                break;

            case "defa83bc-d2e0-11ea-8e02-021baddf8c08":
                key = TargetName.IRONSOURCE.getValue();
                break;

            case "c7923801-a94e-11ea-8e02-021baddf8c08":
                key = TargetName.ADPIE.getValue();
                break;

            case "ec4a2c71-58c8-11ed-a117-026864a21938":
                key = TargetName.PUBMATIC.getValue();
                break;

            case "640ab9f2-d8b8-11eb-8e02-021baddf8c08":
                key = TargetName.PANGLE.getValue();
                break;

            case "ce56da00-1a18-11e9-9ed2-02c31b446301":
                key = TargetName.ADMOB.getValue();
                break;

            case "41350b05-4415-44b2-8e17-b5fe52d1bd6e":
                key = TargetName.ADMANAGER.getValue();
                break;

            case "b0745bea-6069-11eb-8e02-021baddf8c08":
                key = TargetName.FYBER.getValue();
                break;

            case "5e0ce4ec-57ec-4dbd-9703-dc330d027c40":
                key = TargetName.ADFIT.getValue();
                break;

            case "259737b6-b23d-11e7-8214-02c31b446301":
                key = TargetName.MOBON.getValue();
                break;

            case "d34710de-0e82-11ee-bb90-026864a21938":
                key = TargetName.COUPANG.getValue();
                break;

            case "ee5efa3b-6dd9-11ec-8e02-021baddf8c08":
                key = TargetName.ATOM.getValue();
                break;

            default:
                // For example "" returns "none" and "abc" returns "abc"; only the empty string is
                // replaced, so a blank key like " " comes back as is.
                if(key.isEmpty()) key = "none";
                break;
        }
        // The result is either one of the fifteen display names, "none", or the caller's own key.
        return key;
    }
}
