package com.criteo.publisher.advancednative;

/** Stand-in for Criteo's RendererHelper (Criteo Publisher SDK): puts a native ad's media into views. */
public class RendererHelper {
    RendererHelper() {
    }

    public void setMediaInView(CriteoMedia media, CriteoMediaView mediaView) {
        mediaView.setMedia(media);
    }
}
