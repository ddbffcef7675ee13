package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's InneractiveFullScreenAdRewardedListener (Fyber / Inneractive SDK). */
public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
