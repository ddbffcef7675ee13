// Stand-in for the Vungle SDK 6: com.vungle.warren.Banners, banner loading: loadBanner asks
// stub.adnet.AdInventory for the placement (answers as Vungle.loadAd); a loaded banner can be played once,
// at the size it was loaded for, as the VungleBanner view getBanner returns (null when it cannot play).
package com.vungle.warren;

import java.util.HashMap;
import java.util.Map;

public final class Banners {
    /** Loaded placement -> its creative, until getBanner takes it. */
    private static final Map<String, String> LOADED = new HashMap<>();
    private static final Map<String, AdConfig.AdSize> SIZES = new HashMap<>();

    private Banners() {
    }

    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        SIZES.put(placementId, config.getAdSize());
        Vungle.request(placementId, callback, LOADED);
    }

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return LOADED.containsKey(placementId) && SIZES.get(placementId) == size;
    }

    public static VungleBanner getBanner(String placementId, BannerAdConfig config, PlayAdCallback callback) {
        if (!canPlayAd(placementId, config.getAdSize())) {
            return null;
        }
        return new VungleBanner(Vungle.context(), placementId, LOADED.remove(placementId), config.getAdSize(), callback);
    }
}
