package com.bytedance.sdk.openadsdk.api.reward;

import java.util.Map;

/** Stand-in for Pangle's PAGRewardedRequest (Pangle SDK): a rewarded request with extra info. */
public class PAGRewardedRequest {
    Map<String, Object> extraInfo;

    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
