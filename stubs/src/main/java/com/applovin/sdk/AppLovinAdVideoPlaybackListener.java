/* Stand-in for the AppLovin SDK's AppLovinAdVideoPlaybackListener: a full-screen ad's playback began or ended. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
