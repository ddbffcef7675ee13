/*
 * Builds the JSON body of an ad request as a string. A Builder collects the caller's values,
 * build() copies them into an immutable instance, and toJson() writes them out together with
 * device details and the child-directed flag, which it reads fresh on every call. Each key/value
 * pair is written with a trailing comma, and the last comma is removed before the object is
 * closed. Several pairs are written only when their value is non-empty.
 */
package com.mitetix.admixerssp.common.core;

import android.text.TextUtils;

import com.mitetix.admixerssp.common.AdMixer;
import com.mitetix.admixerssp.common.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Objects;

/**
 * Every value, numbers included, is written as a quoted JSON string, so a width of 320 is sent as
 * "320".
 */
public class AdRequestJson {
    private final String mediaKey;
    private final String adUnitId;
    private final String network;
    private final String adFormat;

    /**
     * The value 1 means fullscreen, and only together with the "banner" format does it add a
     * fullscreen_type key.
     */
    private final int fullscreen;

    private final String sdkName;
    private final String appName;
    /**
     * Read only when adFormat is "banner" and fullscreen is 1, and it must be non-null then,
     * because equals is called on it.
     */
    private final FullscreenOptions.FullscreenType fullscreenType;
    private final int width;
    private final int height;
    private final String carrier;
    private final String packageName;
    private final String videoType;
    private final String videoPosition;

    private final String logType;
    private final String dspName;
    private final String extra;
    private final String message;
    private final String data;

    /**
     * Only mediaKey and adUnitId are fixed by the constructor. Every other field stays null or 0
     * unless a setter is called, and each setter returns the builder so calls can be chained.
     */
    public static class Builder {
        private final String mediaKey;
        private final String adUnitId;
        private String network;
        private String adFormat;

        private int fullscreen;

        private String sdkName;
        private String appName;
        private FullscreenOptions.FullscreenType fullscreenType;
        private int width;
        private int height;
        private String carrier;
        private String packageName;
        private String videoType;
        private String videoPosition;

        private String logType;
        private String dspName;
        private String extra;
        private String message;
        private String data;

        public Builder(String mediaKey, String adUnitId) {
            this.mediaKey = mediaKey;
            this.adUnitId = adUnitId;
        }
        public Builder setAdFormat(String adFormat) { this.adFormat = adFormat; return this; }
        public Builder setCarrier(String carrier) { this.carrier = carrier; return this; }
        public Builder setData(String data) { this.data = data; return this; }
        public Builder setMessage(String message) {
            this.message = message; return this;
        }
        public Builder setNetwork(String network) { this.network = network; return this; }
        public Builder setPackageName(String packageName) { this.packageName = packageName; return this; }
        public Builder setFullscreen(int fullscreen) { this.fullscreen = fullscreen; return this; }
        public Builder setFullscreenType(FullscreenOptions.FullscreenType fullscreenType) { this.fullscreenType = fullscreenType; return this; }

        /**
         * Each call makes a new instance from the builder's current values, so setter calls made
         * afterwards do not change an instance that was already built.
         */
        public AdRequestJson build() {
            return new AdRequestJson(this);
        }
    }

    public AdRequestJson(Builder b) {

        this.mediaKey = b.mediaKey;
        this.adUnitId = b.adUnitId;
        this.network = b.network;
        this.adFormat = b.adFormat;
        this.fullscreen = b.fullscreen;
        this.sdkName = b.sdkName;
        this.appName = b.appName;
        this.fullscreenType = b.fullscreenType;
        this.width = b.width;
        this.height = b.height;
        this.carrier = b.carrier;
        this.packageName = b.packageName;
        this.videoType = b.videoType;
        this.videoPosition = b.videoPosition;
        this.logType = b.logType;
        this.dspName = b.dspName;
        this.extra = b.extra;
        this.message = b.message;
        this.data = b.data;
    }

    /**
     * The output depends on device state at the moment of the call, such as the ad id, language
     * and tracking limit, so two calls on the same instance can give different text.
     */
    public String toJson() {

        StringBuilder json = new StringBuilder("{");

        // These keys are always present. A null network is appended as the text null, giving
        // "network":"null".
        json.append("\"media_key\":\"").append(this.mediaKey)
                .append("\",\"adunit_id\":\"").append(this.adUnitId)
                .append("\",\"platform\":\"android\",\"os\":\"android\",\"sdkv\":\"1.0.9")
                .append("\",\"osv\":\"").append(DeviceInfo.getOsVersion())
                .append("\",\"model\":\"").append(DeviceInfo.getModel())
                .append("\",\"lang\":\"").append(Locale.getDefault().getLanguage())
                .append("\",\"network\":\"").append(this.network)
                .append("\",");

        // The adid key is left out entirely when no advertising id is available, rather than sent
        // empty.
        String deviceId = DeviceInfo.getAdId();
        if (deviceId != null) {
            json.append("\"adid\":\"").append(deviceId).append("\",");
        }

        // Both adformat and fullscreen are written only when a format is set. Without a format,
        // fullscreen is not sent at all.
        if (!TextUtils.isEmpty(this.adFormat)) {
            json.append("\"adformat\":\"").append(this.adFormat)
                .append("\",\"fullscreen\":\"").append(this.fullscreen)
                .append("\",");
        }

        // Objects.equals tolerates a null adFormat. Any fullscreenType other than Basic is
        // reported as "popup".
        if (Objects.equals(this.adFormat, "banner") && this.fullscreen == 1) {
            json.append("\"fullscreen_type\":\"")
                .append((this.fullscreenType.equals(FullscreenOptions.FullscreenType.Basic)) ? "basic" : "popup")
                .append("\",");
        }

        // adid_use is "0" when the user has limited ad tracking and "1" otherwise. A null carrier
        // or message is written as the text null.
        json.append("\"width\":\"").append(this.width)
                .append("\",\"height\":\"").append(this.height)
                .append("\",\"adid_use\":\"").append((DeviceInfo.isAdTrackingLimited()) ? "0" : "1")
                .append("\",\"carrier\":\"").append(this.carrier)
                .append("\",\"pkg_name\":\"").append(this.packageName)
                .append("\",\"message\":\"").append(this.message)
                .append("\",");

        try {
            // data is URL-encoded and written between quotes, as the text null when unset. For
            // example, a b&c becomes "a+b%26c".
            json.append("\"data\":\"").append((this.data == null) ? null : URLEncoder.encode(this.data, "UTF-8")).append("\",");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // A value of -1 or below means the flag is unset and gives "coppa":"". A value of 0 gives
        // "coppa":"0".
        int tfcd = AdMixer.getTagForChildDirectedTreatment();
        json.append("\"coppa\":\"").append((tfcd > -1) ? tfcd : "").append("\",");

        if (!TextUtils.isEmpty(this.videoType)) {
            json.append("\"video_type\":\"").append(videoType).append("\",");
        }

        if (!TextUtils.isEmpty(this.videoPosition)) {
            json.append("\"video_position\":\"").append(videoPosition).append("\",");
        }

        // Unlike the optional keys around it, log_type is always written, so an unset value
        // appears as "log_type":"null".
        json.append("\"log_type\":\"").append(logType).append("\",");

        if (!TextUtils.isEmpty(this.dspName)) {
            json.append("\"dsp_name\":\"").append(dspName).append("\",");
        }

        // drop the trailing comma before closing the object
        int comma = json.lastIndexOf(",");
        // The last comma is removed only if it is the final character. With the optional keys
        // above left out, the text still ends in a comma from log_type, so the result is
        // {...,"log_type":"null"}.
        if (comma == (json.length() - 1)) json.deleteCharAt(json.length() - 1);

        json.append("}");

        return String.valueOf(json);
    }

}
