/*
 * Drives each WebPlugin's handleUrlLoad and checks what it starts, loads, toasts or closes, with
 * Robolectric's package manager, telephony, dialog and toast shadows set up as the device. A
 * PluginHost built by hostOf gives the plugin its parent activity; passing null shows how a plugin
 * behaves without one. setUp logs out of NaverLoginAdapter and clears SdkNavigator's static
 * activity and page closer. Sign-in goes through a dialog that confirmSignIn answers, and
 * startedIntent pops the next activity the host started.
 */
package app.web.plugin

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.ViewGroup
import android.webkit.WebView
import app.SdkNavigator
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.navercorp.nng.android.sdk.InAppBrowserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPluginJobsTest {

    /**
     * A fresh set-up Activity per test, used as the host and as the context for the package
     * manager and system services.
     */
    private lateinit var activity: Activity

    /**
     * parentActivity is fixed at construction; null makes the plugin run with no activity.
     */
    private fun hostOf(a: Activity?) = object : WebPlugin.PluginHost {
        override val parentActivity: Activity? = a
    }

    private fun browserPage(): InAppBrowserActivity {
        // The URL extra is the page the in-app browser loads, which the close test checks on its
        // WebView.
        val intent = Intent(activity, InAppBrowserActivity::class.java).putExtra("URL", "https://game.naver.com/lounge")
        return Robolectric.buildActivity(InAppBrowserActivity::class.java, intent).setup().get()
    }

    /** Answers the stand-in's sign-in dialog with "OK". */
    private fun confirmSignIn() {
        // Takes the most recent alert dialog, so a sign-in must have shown one first; idling runs
        // what the OK button posted before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun addApp(pkg: String, filter: IntentFilter) {
        // The activity is named pkg.Main; adding the filter lets the package manager resolve
        // matching intents to pkg.
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(activity.packageManager).addActivityIfNotPresent(component)
        shadowOf(activity.packageManager).addIntentFilterForActivity(component, filter)
    }

    /**
     * Each call takes the next recorded start off the list and gives null when none is left, so
     * one start can be read only once.
     */
    private fun startedIntent(a: Activity = activity) = shadowOf(a).nextStartedActivity

    @Before
    fun setUp() {
        // Login state and SdkNavigator's statics outlive a test, so they are cleared before each
        // one.
        NaverLoginAdapter.logout(null)
        SdkNavigator.currentActivity = null
        SdkNavigator.pageCloser = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun reportUrlOpensLoginPageInTheOnlyCustomTabsProvider() {
        // A browser for http VIEW intents that also offers a service for the custom tabs action;
        // as the sole provider, its package must be the one the intent names.
        val browser = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http") }
        addApp("org.example.browser", browser)
        val tabs = ComponentName("org.example.browser", "org.example.browser.Tabs")
        shadowOf(activity.packageManager).addServiceIfNotPresent(tabs)
        shadowOf(activity.packageManager).addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))

        assertTrue(CustomTabsPlugin(hostOf(activity)).handleUrlLoad(null, "https://srp2.naver.com/report?id=1", null))

        val started = startedIntent()
        assertEquals("org.example.browser", started.`package`)
        // The report url is percent-encoded into the login page's url parameter: ':' becomes %3A,
        // '/' %2F, '?' %3F and '=' %3D.
        assertEquals("https://nid.naver.com/nidlogin.login?url=https%3A%2F%2Fsrp2.naver.com%2Freport%3Fid%3D1", started.dataString)
    }

    @Test
    fun reportUrlOpensLoginPageInAppBrowserWithoutProvider() {
        assertTrue(CustomTabsPlugin(hostOf(activity)).handleUrlLoad(null, "https://srp2.naver.com/report", null))

        val started = startedIntent()
        assertEquals(InAppBrowserActivity::class.java.name, started.component!!.className)
        assertEquals("https://nid.naver.com/nidlogin.login?url=https%3A%2F%2Fsrp2.naver.com%2Freport", started.getStringExtra("URL"))
        // Without a custom tabs provider, the login page opens in InAppBrowserActivity and the
        // host's activity is recorded as SdkNavigator.currentActivity.
        assertEquals(activity, SdkNavigator.currentActivity)
        // With no parent activity the plugin reports the url as not handled.
        assertFalse(CustomTabsPlugin(hostOf(null)).handleUrlLoad(null, "https://srp2.naver.com/report", null))
    }

    @Test
    fun outsideHostsAndAppSchemesGoToAnotherApp() {
        // An outside host is opened by a VIEW intent carrying the url unchanged; without a parent
        // activity it isn't handled.
        assertTrue(ExternalHostPlugin(hostOf(activity)).handleUrlLoad(null, "https://www.example.org/a", null))
        assertEquals("https://www.example.org/a", startedIntent().dataString)
        assertFalse(ExternalHostPlugin(hostOf(null)).handleUrlLoad(null, "https://www.example.org/a", null))

        // Only once an app registers for this scheme can TelSmsSchemePlugin hand the url to it.
        addApp("org.example.app", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("exampleapp") })
        assertTrue(TelSmsSchemePlugin(hostOf(activity)).handleUrlLoad(null, "exampleapp://open?id=3", null))
        assertEquals("exampleapp://open?id=3", startedIntent().dataString)
    }

    @Test
    fun smsAndTelAreRefusedOnlyWithoutTelephony() {
        val tm = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Both signals say there is no telephony: the feature flag is off and the phone type is
        // none.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        val plugin = TelSmsSchemePlugin(hostOf(activity))

        assertFalse(plugin.handleUrlLoad(null, "tel:0212345678", null))
        assertFalse(plugin.handleUrlLoad(null, "sms:0212345678", null))
        // Refused urls start nothing.
        assertNull(startedIntent())

        // With the feature flag still off, a GSM phone type is enough for tel to be handled.
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM)
        assertTrue(plugin.handleUrlLoad(null, "tel:0212345678", null))
        assertEquals("tel:0212345678", startedIntent().dataString)
    }

    @Test
    fun loginUrlSignsInThenOpensUrlParameter() {
        val url = "https://nid.naver.com/nidlogin.login?url=https%3A%2F%2Fgame.naver.com%2Flounge%2Ffeed"
        // The plugin claims the url at once but starts nothing until the sign-in dialog is
        // confirmed.
        assertTrue(NaverLoginPlugin(hostOf(activity)).handleUrlLoad(null, url, null))
        assertNull(startedIntent())

        confirmSignIn()

        assertTrue(NaverLoginAdapter.isLogin(activity))
        val started = startedIntent()
        assertEquals(InAppBrowserActivity::class.java.name, started.component!!.className)
        // The opened page is the login url's url parameter, decoded.
        assertEquals("https://game.naver.com/lounge/feed", started.getStringExtra("URL"))
    }

    @Test
    fun logoutUrlLogsOutToastsAndClosesThePage() {
        // Signs in first so the logout has a session to end.
        NaverLoginAdapter.login(activity) {}
        confirmSignIn()
        val page = browserPage()
        SdkNavigator.currentActivity = activity

        // The host is the browser page, so that page is the one that must finish.
        assertTrue(NaverLoginPlugin(hostOf(page)).handleUrlLoad(null, "https://nid.naver.com/nidlogin.logout?returl=x", null))

        assertFalse(NaverLoginAdapter.isLogin(activity))
        assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun redirectLoadsReturlOnlyWhenItIsANetworkUrl() {
        val webView = WebView(activity)
        val plugin = NaverLoginPlugin(hostOf(activity))
        val redirect = "https://nid.naver.com/login/scheme.redirect?returl="

        // The returl is decoded and loaded into the WebView.
        assertTrue(plugin.handleUrlLoad(webView, redirect + "https%3A%2F%2Fgame.naver.com%2Fhome", null))
        assertEquals("https://game.naver.com/home", shadowOf(webView).lastLoadedUrl)
        // A javascript returl is still claimed but never loaded, so the last loaded url stays the
        // earlier one.
        assertTrue(plugin.handleUrlLoad(webView, redirect + "javascript%3Aalert(1)", null))
        assertEquals("https://game.naver.com/home", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun sdkLoginSignsInAndReopensCurrentPage() {
        val webView = WebView(activity)
        // Gives the WebView a current url for the plugin to reopen after sign-in.
        shadowOf(webView).pushEntryToHistory("https://game.naver.com/lounge/board")

        assertTrue(NaverGameSdkPlugin(hostOf(activity)).handleUrlLoad(webView, "navergamesdk://login", null))
        confirmSignIn()

        val started = startedIntent()
        assertEquals(InAppBrowserActivity::class.java.name, started.component!!.className)
        // The reopened page is the WebView's current history entry, not the navergamesdk url.
        assertEquals("https://game.naver.com/lounge/board", started.getStringExtra("URL"))
    }

    @Test
    fun sdkClosePageClosesItAndOtherCommandsAreNotHandled() {
        val page = browserPage()
        val plugin = NaverGameSdkPlugin(hostOf(page))
        // The browser page's content holds its WebView first, loaded from the URL extra.
        val content = page.findViewById<ViewGroup>(android.R.id.content)
        assertEquals("https://game.naver.com/lounge", shadowOf(content!!.getChildAt(0) as WebView).lastLoadedUrl)

        // An unknown command is not claimed and leaves the page open; closePage is claimed and
        // finishes it.
        assertFalse(plugin.handleUrlLoad(null, "navergamesdk://share", null))
        assertFalse(page.isFinishing)
        assertTrue(plugin.handleUrlLoad(null, "navergamesdk://closePage", null))
        assertTrue(page.isFinishing)
    }
}
