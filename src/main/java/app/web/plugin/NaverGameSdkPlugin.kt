/*
 * Handles custom-scheme commands from web pages and reads the command from the URL host. login
 * runs the SDK login and reopens the WebView's current page on success; closePage closes the page
 * through SdkNavigator's closer.
 */
package app.web.plugin

import app.SdkNavigator
import app.web.plugin.WebPlugin.PluginHost
import android.net.Uri
import android.webkit.WebView

class NaverGameSdkPlugin(private val pluginHost: PluginHost) : WebPlugin() {

    override fun matchesUrl(url: String?): Boolean {
        val scheme = Uri.parse(url).scheme
        if(scheme.isNullOrEmpty()) return false
        return scheme.contains("navergamesdk")
    }

    override fun handleUrlLoad(webView:WebView?, url: String?, loadedListener: Any?):Boolean {
        val activity = pluginHost.parentActivity
        return try{
            val host = Uri.parse(url).host
            // Any other host, including a null one, returns false so the load is reported as not
            // handled.
            when(host) {
                "login" -> {
                    // handleUrlLoad returns true as soon as login starts; the callback runs later,
                    // and each return@login just ends it when the WebView, history list or current
                    // item is missing.
                    SdkNavigator.login(activity){ success ->
                        if(success) {
                            webView ?: return@login
                            val list = webView.copyBackForwardList()
                            list ?: return@login
                            // 마지막 페이지를 로드한다.
                            val historyItem = list.currentItem
                            historyItem ?: return@login
                            SdkNavigator.openPage(activity, historyItem.url, true)
                        }
                    }
                }
                "closePage" -> {
                    SdkNavigator.pageCloser?.close()
                }
                else -> return false
            }
            return true
        } catch (e : Exception) {
            return false
        }
    }
}
