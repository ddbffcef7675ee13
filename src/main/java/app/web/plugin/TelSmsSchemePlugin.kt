/*
 * Handles URLs that URLUtil does not treat as valid web URLs, such as tel:, sms: or app schemes,
 * by launching them outside the WebView. ExternalAppLauncher.tryLaunch is tried first; its result
 * and the device's telephony support decide whether openExternal is then called.
 */
package app.web.plugin

import app.web.helper.ExternalAppLauncher
import app.web.plugin.WebPlugin.PluginHost
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.webkit.URLUtil
import android.webkit.WebView
import java.util.regex.Pattern

class TelSmsSchemePlugin(private val pluginHost: PluginHost) : WebPlugin() {

    override fun matchesUrl(url: String?): Boolean {
        return !URLUtil.isValidUrl(url)
    }

    override fun handleUrlLoad(webView:WebView?, url: String?, loadedListener: Any?):Boolean {
        val context = pluginHost.parentActivity
        return try {
            val launched = ExternalAppLauncher.tryLaunch(context, url)
            if (!launched) {
                // 전화/문자 기능이 없는 기기에서는 sms/tel 링크를 처리하지 않는다.
                var telephony = false
                // With no activity, telephony stays false, so the device counts as lacking it.
                if (context != null) {
                    val pm = context.packageManager
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val hasTelFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    val isPhone = if (tm.phoneType != TelephonyManager.PHONE_TYPE_NONE) true else false
                    telephony = if (hasTelFeature || isPhone) true else false
                }
                if(!telephony) {
                    val isMessage = Pattern.matches("(sms|mms):.*", url)
                    val isCall = Pattern.matches("tel:.*", url)
                    if (isMessage || isCall) {
                        // Here launched is false, so for example tel:123 on a device without the
                        // telephony feature and with no phone radio returns false and is not
                        // handed to openExternal.
                        return launched
                    }
                }
            }
            // Every other URL that was not launched goes to openExternal and counts as handled.
            if (!launched) {
                ExternalAppLauncher.openExternal(context, url)
                true
            } else {
                launched
            }
        } catch (e: java.lang.Exception) {
            false
        }
    }
}
