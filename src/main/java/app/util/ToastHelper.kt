/*
 * Uses the application context of the activity recorded by SdkNavigator, so the toast does not
 * depend on that activity staying on screen.
 */
package app.util

import android.widget.Toast
import app.SdkNavigator

/** Shows a short toast over the SDK's current activity; with none, nothing is shown. */
object ToastHelper {

    fun show(message: String) {
        val activity = SdkNavigator.currentActivity ?: return
        Toast.makeText(activity.applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
