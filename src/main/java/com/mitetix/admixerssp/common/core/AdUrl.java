/*
 * Builds the query URL for ad, network-log and ga calls from a fixed base URL. A Builder collects
 * values, build() copies them into an immutable instance, and toUrl() appends parameters to
 * baseUrl. Parameters common to all calls come first. Then the first of "/ads", "/network-log" or
 * "/ga" found in baseUrl decides which extra parameters follow, and a base URL matching none of
 * them gets only the common ones. Device details and the child-directed flag are read at the time
 * toUrl() is called.
 */
package com.mitetix.admixerssp.common.core;

import android.text.TextUtils;

import com.mitetix.admixerssp.common.AdMixer;
import com.mitetix.admixerssp.common.util.DeviceInfo;

import java.util.Locale;
import java.util.Objects;

public class AdUrl {
    private final String baseUrl;
    private final String mediaKey;
    private final String adUnitId;

    private final String network;
    private final String adFormat;

    private final int fullscreen;

    /**
     * flag and packageName are sent only on a "/ga" base URL.
     */
    private final String flag;
    private final String packageName;
    private final FullscreenOptions.FullscreenType fullscreenType;
    private final int width;
    private final int height;
    private final String carrier;
    /**
     * Sent as the bundle parameter, and only on an "/ads" base URL.
     */
    private final String bundleId;
    private final String videoType;
    private final String videoPosition;

    private final String logType;
    private final String dspName;
    /**
     * Sent only for network-log calls whose logType is exactly "imp".
     */
    private final String impResult;
    /**
     * networkSuccess and networkFail hold network names. The three names the code knows are sent
     * as numeric codes, and any other name is sent as is.
     */
    private final String networkSuccess;
    private final String networkFail;

    /**
     * The base URL, media key and ad unit id are required by the constructor. Everything else
     * defaults to null or 0, and each setter returns the builder for chaining.
     */
    public static class Builder {
        private final String baseUrl;
        private final String mediaKey;
        private final String adUnitId;

        private String network;
        private String adFormat;

        private int fullscreen;


        private String flag;
        private String packageName;
        private FullscreenOptions.FullscreenType fullscreenType;
        private int width;
        private int height;
        private String carrier;
        private String bundleId;
        private String videoType;
        private String videoPosition;

        private String logType;
        private String dspName;
        private String impResult;
        private String networkSuccess;
        private String networkFail;

        public Builder(String baseUrl, String mediaKey, String adUnitId) {
            this.baseUrl = baseUrl;
            this.mediaKey = mediaKey;
            this.adUnitId = adUnitId;
        }

        public Builder setFullscreen(int fullscreen) { this.fullscreen = fullscreen; return this; }
        public Builder setAdFormat(String adFormat) { this.adFormat = adFormat; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setDspName(String dspName) { this.dspName = dspName; return this; }
        public Builder setFlag(String flag) { this.flag = flag; return this; }
        public Builder setImpResult(String impResult) { this.impResult = impResult; return this; }
        public Builder setNetwork(String network) { this.network = network; return this; }
        public Builder setPackageName(String packageName) { this.packageName = packageName; return this; }
        public Builder setBundleId(String bundleId) { this.bundleId = bundleId; return this; }
        /**
         * The argument is a network name, stored as the failed network. setNetworkSuccess below
         * stores it as the successful one.
         */
        public Builder setNetworkFail(String network) { this.networkFail = network; return this; }
        public Builder setNetworkSuccess(String network) { this.networkSuccess = network; return this; }
        public Builder setFullscreenType(FullscreenOptions.FullscreenType fullscreenType) { this.fullscreenType = fullscreenType; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setCarrier(String carrier) { this.carrier = carrier; return this; }
        public Builder setLogType(String logType) { this.logType = logType; return this; }

        public AdUrl build() {
            return new AdUrl(this);
        }
    }

    public AdUrl(AdUrl.Builder b) {
        this.baseUrl = b.baseUrl;
        this.mediaKey = b.mediaKey;
        this.adUnitId = b.adUnitId;
        this.network = b.network;
        this.adFormat = b.adFormat;
        this.fullscreen = b.fullscreen;
        this.flag = b.flag;
        this.packageName = b.packageName;
        this.fullscreenType = b.fullscreenType;
        this.width = b.width;
        this.height = b.height;
        this.carrier = b.carrier;
        this.bundleId = b.bundleId;
        this.videoType = b.videoType;
        this.videoPosition = b.videoPosition;
        this.logType = b.logType;
        this.dspName = b.dspName;
        this.impResult = b.impResult;
        this.networkSuccess = b.networkSuccess;
        this.networkFail = b.networkFail;
    }

    /**
     * baseUrl should carry no query of its own, since "?" is appended directly after it.
     */
    public String toUrl() {

        StringBuilder url = new StringBuilder(this.baseUrl);

        // These parameters are always present. A null network yields network=null in the URL.
        url.append("?media_key=").append(this.mediaKey)
                .append("&adunit_id=").append(this.adUnitId)
                .append("&platform=android&os=android&osv=").append(DeviceInfo.getOsVersion())
                .append("&sdkv=1.0.9&model=").append(DeviceInfo.getModel())
                .append("&lang=").append(Locale.getDefault().getLanguage())
                .append("&network=").append(this.network);

        // ifa is omitted when no advertising id is available.
        String deviceId = DeviceInfo.getAdId();
        if (deviceId != null) {
            url.append("&ifa=").append(deviceId);
        }

        if (!TextUtils.isEmpty(this.adFormat)) {
        }

        // The checks run in order and only the first match applies. A base URL containing both
        // "/ads" and "/ga" therefore gets only the ad parameters.
        if (baseUrl.contains("/ads")) {
            // As in the JSON request, fullscreenType must be non-null for a fullscreen banner. Any
            // type other than Basic becomes popup.
            if (Objects.equals(this.adFormat, "banner") && this.fullscreen == 1) {
                url.append((this.fullscreenType.equals(FullscreenOptions.FullscreenType.Basic)) ? "&fullscreen_type=basic" : "&fullscreen_type=popup");
            }
            // ifa_use is 0 when ad tracking is limited and 1 otherwise. A null carrier or bundle
            // id appears as the text null.
            url.append("&ifa_use=").append((DeviceInfo.isAdTrackingLimited()) ? "0" : "1")
               .append("&carrier=").append(this.carrier)
               .append("&bundle=").append(this.bundleId);

            // A value of -1 or below means unset and gives an empty value, "&coppa=".
            int tfcd = AdMixer.getTagForChildDirectedTreatment();
            url.append("&coppa=").append((tfcd > -1) ? tfcd : "");

            if (!TextUtils.isEmpty(videoType)) {
                url.append("&video_type=").append(videoType);
            }

            if (!TextUtils.isEmpty(videoPosition)) {
                url.append("&video_position=").append(videoPosition);
            }

        } else if (this.baseUrl.contains("/network-log")) {
            // logType must be set for network-log URLs, because equals is called on it on the next
            // line.
            url.append("&log_type=").append(logType);

            if (logType.equals("imp")) {
                url.append("&imp_result=").append(impResult);
            }

            if (!TextUtils.isEmpty(this.dspName)) {
                url.append("&dsp_name=").append(dspName);
            }

            // known networks are sent as numeric codes, others by name
            if (!TextUtils.isEmpty(this.networkFail)) {
                // The match is exact and case-sensitive. "AdManager" gives network_fail=2, while
                // "admanager" is sent as network_fail=admanager.
                if (networkFail.equals("AdMixer")) {
                    url.append("&network_fail=").append("1");
                } else if (networkFail.equals("AdManager")) {
                    url.append("&network_fail=").append("2");
                } else if (networkFail.equals("KaKao Adfit")) {
                    url.append("&network_fail=").append("4");
                } else {
                    url.append("&network_fail=").append(networkFail);
                }
            }

            // The same name-to-code mapping as for failures, under the network_succ key. "KaKao
            // Adfit" gives network_succ=4.
            if (!TextUtils.isEmpty(this.networkSuccess)) {
                if (networkSuccess.equals("AdMixer")) {
                    url.append("&network_succ=").append("1");
                } else if (networkSuccess.equals("AdManager")) {
                    url.append("&network_succ=").append("2");
                } else if (networkSuccess.equals("KaKao Adfit")) {
                    url.append("&network_succ=").append("4");
                } else {
                    url.append("&network_succ=").append(this.networkSuccess);
                }
            }

        } else if (this.baseUrl.contains("/ga")) {
            // Both values are appended even when unset, as flag=null and package=null.
            url.append("&flag=").append(this.flag);
            url.append("&package=").append(this.packageName);
        }


        return String.valueOf(url);
    }
}
