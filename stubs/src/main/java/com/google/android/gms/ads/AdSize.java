// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdSize (banner sizes in dp).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Only three of the SDK's fixed sizes are here; LEADERBOARD and others are missing.
     */
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The width asked for and, as the height, the most the ad may take. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
