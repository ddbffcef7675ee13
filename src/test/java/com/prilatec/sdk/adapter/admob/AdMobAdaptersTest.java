/*
 * Runs GoogleNetworkTests with ADMOB_TAG and its own and demo units. "user-7" means the reward
 * screen must show that user as the verification user.
 */
package com.prilatec.sdk.adapter.admob;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AdMob banner, interstitial, reward and native adapters. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdaptersTest extends GoogleNetworkTests {
    @Override protected String tag() { return AdMobAdapter.ADMOB_TAG; }
    @Override protected String ownUnit() { return GoogleTestSupport.ADMOB_OWN; }
    @Override protected String demoUnit() { return GoogleTestSupport.ADMOB_DEMO; }
    @Override protected String verificationUserId() { return "user-7"; }
}
