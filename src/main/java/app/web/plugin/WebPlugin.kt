/*
 * Declares no state; subclasses decide both matching and handling. loadedListener is typed Any, so
 * its meaning is fixed by each subclass. PluginHost supplies the activity, which may be null.
 */
package app.web.plugin

import android.app.Activity
import android.webkit.WebView

/**
 * A handler that a web view's host asks about each url: [matchesUrl] says whether the plugin takes
 * the url, [handleUrlLoad] handles it and returns true when the url is consumed.
 */
abstract class WebPlugin {

    abstract fun matchesUrl(url: String?): Boolean

    abstract fun handleUrlLoad(webView: WebView?, url: String?, loadedListener: Any?): Boolean

    /** The plugins' owner; null when the host has no activity. */
    interface PluginHost {
        val parentActivity: Activity?
    }
}
