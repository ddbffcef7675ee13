package com.pubmatic.sdk.openwrap.core;

/** Stand-in for PubMatic's POBReward (PubMatic OpenWrap SDK): the reward a rewarded ad grants. */
public class POBReward {
    /**
     * This reward is empty, whereas the real reward carries a currency type and an amount.
     */
    public POBReward() {
    }
}
