// Stand-in for the IronSource SDK: com.ironsource.mediationsdk.logger.IronSourceError, an error code with
// its message. The codes the stand-in answers with are named here.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** Initialisation failed (e.g. the app key is empty or not valid). */
    public static final int ERROR_CODE_INIT_FAILED = 508;
    /** Show: no ad loaded to show. */
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
    /** Banner: no placement name given, or one the app does not have. */
    public static final int ERROR_BN_INVALID_PLACEMENT = 626;
    public static final int ERROR_BN_LOAD_NO_FILL = 606;
    public static final int ERROR_IS_LOAD_NO_FILL = 1158;
    public static final int ERROR_RV_LOAD_NO_FILL = 1058;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
