package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber's VideoContentListener (Fyber / Inneractive SDK). */
public interface VideoContentListener {
    void onProgress(int totalDuration, int currentPosition);

    void onCompleted();

    void onPlayerError();
}
