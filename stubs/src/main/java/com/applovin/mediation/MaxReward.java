/* Stand-in for the AppLovin MAX SDK's MaxReward (the reward handed to onUserRewarded). */
package com.applovin.mediation;

/**
 * This stub is empty, while the SDK's MaxReward has getLabel and getAmount.
 */
public interface MaxReward {
}
