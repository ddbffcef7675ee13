/*
 * Provides a transparent, JavaScript-enabled WebView that can report whether the user has recently
 * lifted a finger on it. enableTouchTracking() installs a listener that sets a touched flag on
 * each release and starts one 2-second DelayedCommand. When that command completes, onComplete()
 * clears the flag, so isTouched() is true only for a short window after a tap. stopLoading()
 * cancels any pending command and removes the listener, so tracking has to be enabled again
 * afterwards. The constructor also disables caching for both the page and service workers.
 */
package com.mitetix.admixerssp.common.core;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mitetix.admixerssp.common.command.Command;
import com.mitetix.admixerssp.common.command.DelayedCommand;

/**
 * Implements the completion listener so the delayed command can call back into onComplete().
 */
public class TouchTrackingWebView extends android.webkit.WebView implements Command.OnCommandCompletedListener {
    /**
     * Set on each finger release and cleared when the delayed command completes or clearTouched()
     * is called.
     */
    private boolean touched;
    /**
     * Non-null while a reset is pending, which keeps a second timer from starting. A tap at 0 s
     * and another at 1.5 s therefore clear the flag at 2 s, not at 3.5 s.
     */
    DelayedCommand tapCommand;

    public TouchTrackingWebView(Context context) {
        super(context);

        this.touched = false;

        // The service worker client and settings are reached through getInstance() rather than
        // through this view, so they are not specific to this WebView instance.
        ServiceWorkerController swController = ServiceWorkerController.getInstance();
        swController.setServiceWorkerClient(new ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                // Returning null lets every service worker request load normally.
                return null;
            }
        });

        ServiceWorkerWebSettings swSettings = swController.getServiceWorkerWebSettings();
        swSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setInitialScale(100);
        this.setHorizontalScrollbarOverlay(false);
        this.setVerticalScrollbarOverlay(false);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    private void markTouched(){
        touched = true;
    }

    /**
     * isTouched() stays false until this is called. Calling it again replaces the earlier
     * listener.
     */
    public void enableTouchTracking() {
        this.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                markTouched();

                // The touched state is cleared again 2 seconds after the release
                if(tapCommand == null) {
                    tapCommand = new DelayedCommand(2000, this);
                    tapCommand.setTag(1);
                    tapCommand.execute();
                }
            }
            // Returning false leaves the event unconsumed, so the WebView still scrolls and
            // handles clicks.
            return false;
        });
    }

    /**
     * This clears only the flag. A pending reset command still runs and later sets tapCommand back
     * to null.
     */
    public void clearTouched()
    {
        touched = false;
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public void onComplete(Command command) {
        // Tag 1 identifies the tap reset set in enableTouchTracking, so completions from other
        // commands are ignored.
        if(command.getTag() == 1)
        {
            clearTouched();
            // Dropping the reference lets the next release start a new 2-second timer.
            tapCommand = null;
        }
    }

    @Override
    public void stopLoading() {
        super.stopLoading();

        // cancel the tap command if it is still pending
        if (tapCommand != null) {
            tapCommand.cancel();
            tapCommand = null;
        }

        // With the listener removed, releases no longer mark the view as touched until
        // enableTouchTracking() is called again.
        setOnTouchListener(null);
    }
}
