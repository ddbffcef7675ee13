package com.fyber.inneractive.sdk.external;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import stub.ad.FullScreenAdScreen;

/**
 * Stand-in for Fyber's InneractiveFullscreenUnitController (Fyber / Inneractive SDK): shows a filled
 * spot's ad as a full-screen screen over the activity. Showing is the impression; the end of the
 * playback completes the video and, with a rewarded listener set, grants the reward; closing is
 * the dismissal. Showing a spot without an ad enters the error state.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private InneractiveFullscreenAdEventsListener eventsListener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        this.eventsListener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener listener) {
        this.rewardedListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    public void show(Activity activity) {
        final InneractiveAdSpot shownSpot = spot;
        if (shownSpot == null || shownSpot.isDestroyed() || shownSpot.spotId == null) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(shownSpot, new AdDisplayError("the spot has no ad"));
            }
            return;
        }
        FullScreenAdScreen.show(activity, "Fyber " + shownSpot.spotId, new FullScreenAdScreen.Events() {
            @Override
            public void onShown() {
                if (eventsListener != null) eventsListener.onAdImpression(shownSpot);
            }

            @Override
            public void onClicked() {
                if (eventsListener != null) eventsListener.onAdClicked(shownSpot);
            }

            @Override
            public void onPlaybackEnded() {
                for (InneractiveFullscreenVideoContentController content : contentControllers) {
                    if (content.eventsListener != null) {
                        // Progress is reported once, at full length, only when playback ends,
                        // while the Fyber SDK reports it repeatedly as the video plays.
                        int total = (int) FullScreenAdScreen.PLAY_MILLIS;
                        content.eventsListener.onProgress(total, total);
                        content.eventsListener.onCompleted();
                    }
                }
                if (rewardedListener != null) rewardedListener.onAdRewarded(shownSpot);
            }

            @Override
            public void onClosed(boolean playbackEnded) {
                if (eventsListener != null) eventsListener.onAdDismissed(shownSpot);
            }
        });
    }
}
