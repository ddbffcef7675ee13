/*
 * Tables of urls checked against each plugin's matchesUrl, one test per plugin, each pair giving a
 * url and whether the plugin must take it. Matching needs no activity, so every plugin shares a
 * host whose parentActivity is null.
 */
package app.web.plugin

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which urls each plugin takes. */
@RunWith(RobolectricTestRunner::class)
class WebPluginMatchRulesTest {

    private val host = object : WebPlugin.PluginHost {
        override val parentActivity: Activity? = null
    }

    /**
     * The url is the assertion message, so a failure names the case that broke.
     */
    private fun check(plugin: WebPlugin, vararg cases: Pair<String, Boolean>) {
        for ((url, expected) in cases) {
            assertEquals(url, expected, plugin.matchesUrl(url))
        }
    }

    @Test
    fun customTabsTakesReportHosts() {
        // The report host and its subdomains are taken; the login host and non-http schemes are
        // not.
        check(CustomTabsPlugin(host),
            "https://srp2.naver.com/report?id=1" to true,
            "https://m.srp2.naver.com/" to true,
            "https://nid.naver.com/nidlogin.login" to false,
            "tel:0212345678" to false)
    }

    @Test
    fun externalHostTakesHostsOutsideTheSdk() {
        // Outside hosts are taken, even when a later path segment starts with inapp_; the SDK's
        // own hosts are not, and neither are paths that begin with inapp_ or sdk_lounge.
        check(ExternalHostPlugin(host),
            "https://www.example.org/a" to true,
            "https://example.org/a/inapp_x" to true,
            "https://ncc.naver.com/x" to false,
            "https://game.naver.com/lounge" to false,
            "https://example.org/inapp_notice" to false,
            "https://example.org/sdk_lounge/1" to false,
            "https://m.photoviewer.naver.com/p" to false,
            "tel:0212345678" to false)
    }

    @Test
    fun naverGameSdkTakesItsScheme() {
        // Only the navergamesdk scheme counts; the same word in a path, or a string with no
        // scheme, does not.
        check(NaverGameSdkPlugin(host),
            "navergamesdk://login" to true,
            "navergamesdk://closePage" to true,
            "https://game.naver.com/navergamesdk" to false,
            "no-scheme" to false)
    }

    @Test
    fun naverLoginTakesLoginPagesOfNid() {
        // Login, sign-in, logout, redirect and oauth pages of the login host and its m. subdomain
        // match over http or https. Other paths, a host that merely ends in the same letters, and
        // the login url inside a query do not.
        check(NaverLoginPlugin(host),
            "https://nid.naver.com/nidlogin.login" to true,
            "http://m.nid.naver.com/nidlogin.login?url=x" to true,
            "https://nid.naver.com/signin/v2/x" to true,
            "https://nid.naver.com/nidlogin.logout?returl=x" to true,
            "https://nid.naver.com/login/scheme.redirect?returl=x" to true,
            "https://nid.naver.com/oauth2.0/authorize?client_id=c" to true,
            "https://nid.naver.com/user2/help" to false,
            "https://evilnid.naver.com/nidlogin.login" to false,
            "https://example.org/?next=https://nid.naver.com/nidlogin.login" to false)
    }

    @Test
    fun telSmsTakesWhatIsNoValidUrl() {
        // Anything that is not an http url is taken: tel, sms, intent urls and app schemes.
        check(TelSmsSchemePlugin(host),
            "tel:0212345678" to true,
            "sms:0212345678" to true,
            "intent://open#Intent;scheme=exampleapp;end" to true,
            "exampleapp://open" to true,
            "https://www.example.org/" to false)
    }
}
