// Stand-in for the Vungle SDK 6: com.vungle.warren.AdConfig, how an ad plays (orientation, back button)
// and, nested, the banner sizes (dp).
package com.vungle.warren;

public class AdConfig {
    public enum AdSize {
        /**
         * Vungle 6's AdSize also has BANNER_SHORT, BANNER_LEADERBOARD and VUNGLE_DEFAULT; this
         * stub has only these two.
         */
        BANNER(320, 50), VUNGLE_MREC(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private int adOrientation;
    private boolean backButtonImmediatelyEnabled;

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        this.backButtonImmediatelyEnabled = enabled;
    }
}
