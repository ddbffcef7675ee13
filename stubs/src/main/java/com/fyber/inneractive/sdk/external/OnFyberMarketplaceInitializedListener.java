package com.fyber.inneractive.sdk.external;

/** Stand-in for Fyber Marketplace's OnFyberMarketplaceInitializedListener (Fyber / Inneractive SDK). */
public interface OnFyberMarketplaceInitializedListener {
    enum FyberInitStatus {
        SUCCESSFULLY,
        INVALID_APP_ID
    }

    void onFyberMarketplaceInitialized(FyberInitStatus status);
}
