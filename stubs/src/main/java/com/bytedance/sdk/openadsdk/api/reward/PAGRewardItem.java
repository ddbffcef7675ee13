package com.bytedance.sdk.openadsdk.api.reward;

/** Stand-in for Pangle's PAGRewardItem (Pangle SDK): the reward a finished rewarded ad grants. */
public class PAGRewardItem {
    PAGRewardItem() {
    }
}
