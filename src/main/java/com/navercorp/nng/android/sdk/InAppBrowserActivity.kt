/*
 * Registers its own closer in SdkNavigator while alive, so SdkNavigator.openPage and
 * NNGLink.finishSdk can finish this activity.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.SdkNavigator

/** The in-app browser: loads the "URL" extra in a WebView; the SDK's page closer finishes it. */
class InAppBrowserActivity : Activity() {

    private val closer = SdkNavigator.PageCloser { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Links stay in this browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        SdkNavigator.pageCloser = closer
        // Without the extra the WebView stays blank.
        intent.getStringExtra("URL")?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        // Clears the closer only if it is still this activity's, so a newer browser that
        // registered its own closer keeps it.
        if (SdkNavigator.pageCloser === closer) {
            SdkNavigator.pageCloser = null
        }
        super.onDestroy()
    }
}
