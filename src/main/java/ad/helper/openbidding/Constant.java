/*
 * Holds the helper's fixed version string, read through getSDKVersion; the field is never changed
 * at run time.
 */
package ad.helper.openbidding;

/**
 * The open-bidding helper's own version, sent with each ad request and log as obhversion.
 */
public class Constant {

    private static final String SDK_VERSION = "1.0.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
