/*
 * Configures a WebView once from both constructors: transparent, JavaScript and DOM storage on, no
 * zoom, no caching and no scrollbars. goURL and goHTML load trimmed input and ignore null or blank
 * strings. A callback interface describes page start, progress and finish events, which the inner
 * client classes forward.
 */
package com.prilatec.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

   public CustomWebView(Context context) {
      super(context);
      init();
   }

   public CustomWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }


   public void init() {
      // Fully transparent, so the parent's background shows through.
      this.setBackgroundColor(0x00000000);
      this.getSettings().setJavaScriptEnabled(true);
      this.getSettings().setSupportZoom(false);
      // Applies only to pages that declare no charset; goHTML passes UTF-8 explicitly.
      this.getSettings().setDefaultTextEncodingName("euc-kr");
      // Together with clearCache(true) below, which also deletes disk files, each page is fetched
      // from the network.
      this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

      this.getSettings().setDomStorageEnabled(true);
      this.getSettings().setAllowContentAccess(true);

      this.getSettings().setAppCacheEnabled(false);

      this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
      this.setDrawingCacheEnabled(false);

      this.clearCache(true);

      this.setHorizontalScrollBarEnabled(false);
      this.setVerticalScrollBarEnabled(false);
      // Focus is still requested after touch-mode focus is turned off.
      this.setFocusableInTouchMode(false);
      this.requestFocus();

   }

   public void goURL(String url) {
      if( !isEmpty(url))
         loadUrl(url.trim());
   }
   public void goHTML(String html) {
      // A null base URL and explicit UTF-8 encoding are used for the inline markup.
      if( !isEmpty(html))
         loadDataWithBaseURL(null, html.trim(), "text/html", "UTF-8", null);
   }

   public interface WebViewCallback {
      public void webviewUrlLoading(String url);
      public void webviewProgressChanged( int newProgress);
      public void webviewUrlLoadComplete();
   }

   private WebViewCallback mCallback;

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
   }

   /**
    * Whitespace-only text counts as empty: "   " trims to length 0 and returns true.
    */
   public boolean isEmpty(String str) {
      if (str == null || str.trim().length() <= 0)
         return true;

      return false;
   }

   private class MyWebChromeClient extends WebChromeClient {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
         mCallback.webviewProgressChanged(newProgress);
      }
   }

   private class MyWebViewClient extends WebViewClient {
      @Override
      public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
         return super.shouldOverrideKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Loads the link in this same view and returns true, so navigation stays inside this
         // WebView and is not handed to another app.
         view.loadUrl(url);
         return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
         mCallback.webviewUrlLoading(url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         mCallback.webviewUrlLoadComplete();
      }
   }
}
