package com.pubmatic.sdk.common.models;

import java.net.URL;

/** Stand-in for PubMatic's POBApplicationInfo (PubMatic OpenWrap SDK): the app's store URL. */
public class POBApplicationInfo {
    /**
     * Only the store URL is here; the real class also takes other app details.
     */
    private URL storeURL;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }
}
