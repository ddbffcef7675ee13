/*
 * Intercepts account pages on the login host and acts natively instead of loading them. Logout
 * URLs show a toast, log out and finish the SDK. Redirect URLs load their returl parameter in the
 * WebView. Any other matching URL starts a native login if none is active, then opens the page
 * named by its url parameter. handleUrlLoad always returns true, so a matched URL is never loaded
 * as it stands.
 */
package app.web.plugin

import app.web.helper.LoginUrlMatcher
import app.SdkNavigator
import app.util.ToastHelper
import app.web.plugin.WebPlugin.PluginHost
import android.net.Uri
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebView
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.navercorp.nng.android.sdk.NNGLink
import java.util.regex.Pattern

class NaverLoginPlugin(private val pluginHost: PluginHost) : WebPlugin() {

    override fun matchesUrl(url: String?): Boolean {
        Log.d("NaverLoginPlugin", "url:$url")
        // Each pattern must match the whole URL, and the optional ([^/]*\.)? prefix also accepts
        // subdomains of the login host; LoginUrlMatcher adds its own accepted shapes.
        return Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?", url) || LoginUrlMatcher.matches(url!!) || Pattern.matches("https?://([^/]*\\.)?nid.naver.com/signin(/.*)?", url) ||
                Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url) || Pattern.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url);
    }

    override fun handleUrlLoad(webView:WebView?, url: String?, loadedListener: Any?):Boolean {
        val activity = pluginHost.parentActivity
        val isLogoutUrl = Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url)
        if(isLogoutUrl) {
            ToastHelper.show("로그아웃 되었습니다.")
            NaverLoginAdapter.logout(activity)
            NNGLink.finishSdk()
        } else if(Pattern.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url)) {
            val retUrl = Uri.parse(url).getQueryParameter("returl")
            // Only http or https targets are loaded; an empty, missing or other-scheme returl is
            // dropped, leaving the page unchanged.
            if(!retUrl.isNullOrEmpty() && URLUtil.isNetworkUrl(retUrl)) {
                webView?.loadUrl(retUrl)
            }
        } else {
            // When a login is already active, nothing is opened, yet the URL is still consumed.
            if (!NaverLoginAdapter.isLogin(activity)) {
                NaverLoginAdapter.login(activity) { success ->
                    if (success) {
                        // A login URL without a url parameter logs in but opens no page
                        // afterwards.
                        val goto = Uri.parse(url!!).getQueryParameter("url")
                        if(goto != null) {
                            SdkNavigator.openPage(activity, goto, true)
                        }
                    }
                }
            }
        }
        return true;
    }

}
