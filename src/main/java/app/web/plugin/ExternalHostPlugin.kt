/*
 * Claims every link that is not an SDK page and hands it to ExternalAppLauncher, so such links
 * leave the WebView; matchesUrl does the filtering and handleUrlLoad does the launching.
 */
package app.web.plugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.web.helper.ExternalAppLauncher
import app.web.plugin.WebPlugin.PluginHost

class ExternalHostPlugin(private val pluginHost: PluginHost) : WebPlugin() {

    override fun matchesUrl(url: String?): Boolean {
        Log.d("ExternalHostUriPlugin", "url:$url")
        val uri = Uri.parse(url)

        val host = uri.host ?: return false
        val isSdkHost = host.contains("ncc.naver.com") || host.contains("game.naver.com")
        val isSdkPage = (uri.pathSegments.size > 0 && (uri.pathSegments[0].startsWith("inapp_") || uri.pathSegments[0].startsWith("sdk_lounge")))
        val isPhotoUrl = host.contains("m.photoviewer.naver.com")

        // Each test is a substring or prefix check, so a path whose first segment starts with
        // inapp_ stays in the WebView on any host, and a URL without a host is never claimed.
        return !isSdkHost && !isSdkPage && !isPhotoUrl
    }

    override fun handleUrlLoad(webView: WebView?, url: String?, loadedListener: Any?):Boolean {
        val activity = pluginHost.parentActivity
       return try {
           ExternalAppLauncher.openExternal(activity, url)
           true
        } catch (e : Exception) {
            false
        }
    }

}
