package com.criteo.publisher.advancednative;

import java.net.URL;

/** Stand-in for Criteo's CriteoMedia (Criteo Publisher SDK): an image of a native ad, by its URL. */
public class CriteoMedia {
    private final URL imageUrl;

    CriteoMedia(URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    public URL getImageUrl() {
        return imageUrl;
    }
}
