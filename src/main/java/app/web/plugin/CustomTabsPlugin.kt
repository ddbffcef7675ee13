/*
 * Sends matching report pages out of the WebView. handleUrlLoad wraps the requested URL as the
 * encoded url parameter of a login address. It then calls findCustomTabsPackage on each load: when
 * a browser package is returned, the page opens in a Custom Tab; when none is returned, it opens
 * in InAppBrowserActivity.
 */
package app.web.plugin

import app.SdkNavigator
import app.web.plugin.WebPlugin.PluginHost
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.navercorp.nng.android.sdk.InAppBrowserActivity
import java.net.URLEncoder
import java.util.ArrayList

class CustomTabsPlugin(private val pluginHost: PluginHost) : WebPlugin() {

    override fun matchesUrl(url: String?): Boolean {
        Log.d("NaverReportUriPlugin", "url:$url")
        val uri = Uri.parse(url)
        // A URL with no host, such as a relative path, never matches; otherwise any host
        // containing the fixed name matches, since this is a substring test.
        val host = uri.host ?: return false
        return host.contains("srp2.naver.com")
    }

    override fun handleUrlLoad(webView:WebView?, url: String?, loadedListener: Any?):Boolean {
        val activity = pluginHost.parentActivity
        return try{
            // A null parent activity throws here and is caught below, so the load is reported as
            // not handled.
            val packageName = findCustomTabsPackage(activity!!)
            val customTabsIntent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .build()
            val loginUrl = "https://nid.naver.com/nidlogin.login?url=${URLEncoder.encode(url)}"
            // A null or empty package means no Custom Tabs browser was chosen, so the SDK's own
            // browser activity shows the login address instead.
            if(packageName.isNullOrEmpty()) {
                SdkNavigator.currentActivity = activity
                val intent = Intent(activity, InAppBrowserActivity::class.java)
                intent.putExtra("URL", loginUrl)
                activity?.startActivity(intent)
            } else {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity!!, Uri.parse(loginUrl))

            }
            return true
        } catch (e : Exception) {
            System.out.println(e)
            return false
        }
    }

    /**
     * Lists packages whose activities open browsable http links and keeps those that also resolve
     * the Custom Tabs service action. It returns the only candidate, else the first of two fixed
     * browser packages in that order, else null. With two candidates and neither fixed one, the
     * result is null and the caller falls back to the in-app browser.
     */
    fun findCustomTabsPackage(context: Context): String? {
        val pm = context.packageManager

        val resolvedActivityList = pm.queryIntentActivities(Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), 0)
        val customTabsPackages = ArrayList<String>();

        for (info in resolvedActivityList) {
            val service = Intent()
            service.setAction("android.support.customtabs.action.CustomTabsService")
            service.setPackage(info.activityInfo.packageName)
            if (pm.resolveService(service, 0) != null) {
                customTabsPackages.add(info.activityInfo.packageName)
            }
        }
        return if (customTabsPackages.size == 1) {
            customTabsPackages[0]
        } else if (customTabsPackages.contains("com.android.chrome")) {
            "com.android.chrome"
        } else if (customTabsPackages.contains("com.google.android.apps.chrome")) {
            "com.google.android.apps.chrome"
        } else null
    }
}
