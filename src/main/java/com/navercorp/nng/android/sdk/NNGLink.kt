/*
 * The close runs before the activity is forgotten; with no page open, only the activity is
 * cleared.
 */
package com.navercorp.nng.android.sdk

import app.SdkNavigator

/** The SDK's entry; [finishSdk] closes the SDK's open page and forgets its activity. */
object NNGLink {

    fun finishSdk() {
        SdkNavigator.pageCloser?.close()
        SdkNavigator.currentActivity = null
    }
}
