package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveUnitController (Fyber / Inneractive SDK): how a spot's ad is shown. */
public abstract class InneractiveUnitController {
    InneractiveAdSpot spot;

    /** Why an ad could not be displayed. */
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    void destroy() {
    }
}
