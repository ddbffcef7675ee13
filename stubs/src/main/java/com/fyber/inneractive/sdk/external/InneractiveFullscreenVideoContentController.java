package com.fyber.inneractive.sdk.external;

/**
 * Stand-in for Fyber's InneractiveFullscreenVideoContentController (Fyber / Inneractive SDK): hears
 * the video of a full-screen ad.
 */
public class InneractiveFullscreenVideoContentController {
    VideoContentListener eventsListener;
    boolean overlayOutside;

    public void setEventsListener(VideoContentListener listener) {
        this.eventsListener = listener;
    }

    /**
     * Ignored here, unlike in the Fyber SDK.
     */
    public void setOverlayOutside(boolean overlayOutside) {
        this.overlayOutside = overlayOutside;
    }
}
