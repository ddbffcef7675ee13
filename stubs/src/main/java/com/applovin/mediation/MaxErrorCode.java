/* Stand-in for the AppLovin MAX SDK's MaxErrorCode: the code of a request MAX had no ad for. */
package com.applovin.mediation;

public final class MaxErrorCode {
    /**
     * Only NO_FILL is defined here; the SDK's MaxErrorCode also has other codes such as
     * UNSPECIFIED.
     */
    public static final int NO_FILL = 204;

    private MaxErrorCode() {
    }
}
