// Stand-in for Google UMP: com.google.android.ump.ConsentDebugSettings. The debug geography applies only on a
// test device: one whose hashed id (upper-case MD5 hex of its ANDROID_ID, logged when it is not listed) is added.
package com.google.android.ump;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    /**
     * The real interface also defines geographies for regulated US states and other regions.
     */
    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
        int DEBUG_GEOGRAPHY_NOT_EEA = 2;
    }

    private final int geography;

    private ConsentDebugSettings(int geography) {
        this.geography = geography;
    }

    /** The debug geography in force on this device. */
    int getGeography() {
        return geography;
    }

    public static class Builder {
        private final String deviceId;
        private final List<String> testDeviceIds = new ArrayList<>();
        private int geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String hash = "";
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"))) {
                    sb.append(String.format("%02X", b));
                }
                hash = sb.toString();
            } catch (Exception e) {
                Log.w("UserMessagingPlatform", e);
            }
            deviceId = hash;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceIds.add(hashedId);
            return this;
        }

        public Builder setDebugGeography(int geography) {
            this.geography = geography;
            return this;
        }

        public ConsentDebugSettings build() {
            if (!testDeviceIds.contains(deviceId)) {
                Log.i("UserMessagingPlatform", "Use new ConsentDebugSettings.Builder().addTestDeviceHashedId(\""
                        + deviceId + "\") to set this as a debug device.");
                return new ConsentDebugSettings(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
            }
            return new ConsentDebugSettings(geography);
        }
    }
}
