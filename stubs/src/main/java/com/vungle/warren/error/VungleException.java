// Stand-in for the Vungle SDK 6: com.vungle.warren.error.VungleException, an error with its code. The codes
// the stand-in answers with are named here (NO_SERVE = 1: no ad for the placement).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int VUNGLE_NOT_INTIALIZED = 9;
    public static final int AD_UNABLE_TO_PLAY = 10;
    public static final int PLACEMENT_NOT_FOUND = 13;
    public static final int INVALID_APP_ID = 14;

    private final int code;

    public VungleException(int code) {
        super(describe(code));
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }

    private static String describe(int code) {
        switch (code) {
            case NO_SERVE:
                return "No advertisements are available for your current placement.";
            case VUNGLE_NOT_INTIALIZED:
                return "Vungle is not initialized.";
            case AD_UNABLE_TO_PLAY:
                return "No ad is loaded for this placement to play.";
            case PLACEMENT_NOT_FOUND:
                return "The placement is empty or not one of this app's placements.";
            case INVALID_APP_ID:
                return "The app id is empty or not valid.";
            default:
                return "Vungle error " + code;
        }
    }
}
