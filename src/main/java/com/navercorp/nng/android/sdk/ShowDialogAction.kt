/*
 * Shows the stored SDK dialog, and does nothing when none is stored.
 */
package com.navercorp.nng.android.sdk

object ShowDialogAction : () -> Unit {
    override fun invoke() {
        val listener = SdkState.sdkListener ?: return
        listener.show()
    }
}
