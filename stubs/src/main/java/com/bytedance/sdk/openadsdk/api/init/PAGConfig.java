/*
 * build() copies the builder's values, so later builder calls don't change an already built
 * config.
 */
package com.bytedance.sdk.openadsdk.api.init;

/**
 * Stand-in for Pangle's PAGConfig (Pangle SDK, com.bytedance.sdk.openadsdk): the settings
 * {@link PAGSdk#init} starts the SDK with.
 */
public class PAGConfig {
    final String appId;
    final boolean supportMultiProcess;
    /** -1 while unset, 1 consent, 0 no consent. */
    final int gdprConsent;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        supportMultiProcess = builder.supportMultiProcess;
        gdprConsent = builder.gdprConsent;
    }

    public static class Builder {
        private String appId;
        private boolean supportMultiProcess;
        private int gdprConsent = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            this.supportMultiProcess = support;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            this.gdprConsent = consent;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
