package app.util

import b0.ToastHelper

/** The web layer's name for [ToastHelper]. */
object MessageToaster {

    fun show(message: String) {
        ToastHelper.show(message)
    }
}
