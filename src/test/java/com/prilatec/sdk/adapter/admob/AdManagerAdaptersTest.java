/*
 * Runs GoogleNetworkTests with AD_MANAGER_TAG and its own and demo units. A null
 * verificationUserId means the reward screen must not mention user-7.
 */
package com.prilatec.sdk.adapter.admob;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Ad Manager banner, interstitial, reward and native adapters. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerAdaptersTest extends GoogleNetworkTests {
    @Override protected String tag() { return AdMobAdapter.AD_MANAGER_TAG; }
    @Override protected String ownUnit() { return GoogleTestSupport.MANAGER_OWN; }
    @Override protected String demoUnit() { return GoogleTestSupport.MANAGER_DEMO; }
    @Override protected String verificationUserId() { return null; }
}
