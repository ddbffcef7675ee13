/*
 * Ignores the host dialog and builds a new PopupView for the stored activity.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.app.Dialog
import p.PopupView

class PopupFactory(private val activity: Activity) : (Dialog) -> PopupView {
    override fun invoke(host: Dialog): PopupView = PopupView(activity)
}
