// Stand-in for the IronSource SDK: com.ironsource.adapters.supersonicads.SupersonicConfig, the SDK's own
// network configuration (one object), here only whether rewards are reported by client-side callbacks.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig CONFIG = new SupersonicConfig();

    private boolean clientSideCallbacks;

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return CONFIG;
    }

    /**
     * The value is stored but read nowhere here, unlike in the real SDK.
     */
    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
