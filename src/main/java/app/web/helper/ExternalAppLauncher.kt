/*
 * Two ways to hand a url to another app. openExternal always starts an ACTION_VIEW intent and lets
 * any failure surface, while tryLaunch checks first and reports the outcome.
 */
package app.web.helper

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Hands urls to other apps. */
object ExternalAppLauncher {

    /** Opens [url] in the app that views it; throws when there is no context or no such app. */
    fun openExternal(context: Context?, url: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context!!.startActivity(intent)
    }

    /**
     * Starts the app for [url] (an intent: url as the intent it describes) when one is installed.
     * Returns false when no app takes it.
     */
    fun tryLaunch(context: Context?, url: String?): Boolean {
        if (context == null || url == null) return false
        // An intent: url is parsed into the intent it encodes, package and extras included; any
        // other url becomes a plain view intent.
        val intent = if (url.startsWith("intent:")) {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // resolveActivity gives null when no installed app handles the intent, so false is
        // returned without starting anything.
        if (context.packageManager.resolveActivity(intent, 0) == null) return false
        context.startActivity(intent)
        return true
    }
}
