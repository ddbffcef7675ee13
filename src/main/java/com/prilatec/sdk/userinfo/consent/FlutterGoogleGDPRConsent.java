/*
 * Exposes the consent helper to Flutter over a MethodChannel. Dart calls reach the handler set up
 * by initChannel, are matched by method name and passed to a GoogleGDPRConsent that this object
 * creates for its activity, and each call gets its reply at once. Consent events go back the other
 * way: setListener installs a listener whose callbacks invoke methods of the same name on the
 * channel. initChannel must therefore run before any event fires, because the listener reads
 * mChannel when it is called.
 */
package com.prilatec.sdk.userinfo.consent;

import android.app.Activity;

import com.prilatec.sdk.LogUtil;
import com.google.android.ump.FormError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterGoogleGDPRConsent {
    /**
     * Dart code must open a MethodChannel with this exact name for its calls to reach the handler
     * below.
     */
    public final String channelNm = "com.bidmad.sdk.GoogleGDPR/Flutter";

    private Activity activity;
    private MethodChannel mChannel;
    private GoogleGDPRConsent googleGDPRConsent;

    public FlutterGoogleGDPRConsent(Activity activity) {
        this.activity = activity;
        // Builds its own GoogleGDPRConsent rather than taking the shared one from getInstance, so
        // its listener, debug settings and loaded form are separate from any other caller's.
        this.googleGDPRConsent = new GoogleGDPRConsent(activity);
    }

    public void setListener() {
        if (googleGDPRConsent != null) {
            // Each callback forwards to the channel under its own method name, and each failure
            // sends one string of the form Error [Message : m][Code : c] built from the FormError.
            googleGDPRConsent.setListener(new GoogleGDPRListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    mChannel.invokeMethod("onConsentInfoUpdateSuccess", null);
                }

                @Override
                public void onConsentInfoUpdateFailure(FormError error) {
                    mChannel.invokeMethod("onConsentInfoUpdateFailure", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
                }

                @Override
                public void onConsentFormLoadSuccess() {
                    mChannel.invokeMethod("onConsentFormLoadSuccess", null);
                }

                @Override
                public void onConsentFormLoadFailure(FormError error) {
                    mChannel.invokeMethod("onConsentFormLoadFailure", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
                }

                @Override
                public void onConsentFormDismissed(FormError error) {
                    // A null error means the form closed normally. If the status is then OBTAINED,
                    // the IAB consent is checked before Dart is told, and Dart gets the fixed text
                    // FormError Instance is Null instead of an error string.
                    if (error == null) {
                        if (GoogleGDPRConsent.ConsentStatus.OBTAINED == getConsentStatus()) {
                            new Consent(activity.getApplicationContext()).checkIABConsent();
                        }
                        mChannel.invokeMethod("onConsentFormDismissed", "FormError Instance is Null");
                    } else {
                        mChannel.invokeMethod("onConsentFormDismissed", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
                    }
                }
            });
        }
    }

    public void setDebug(String testDeviceId, boolean isTestEurope) {
        if (googleGDPRConsent != null) {
            googleGDPRConsent.setDebug(testDeviceId, isTestEurope);
        }
    }

    public void requestConsentInfoUpdate() {
        if (googleGDPRConsent != null) {
            googleGDPRConsent.requestConsentInfoUpdate();
        }
    }

    public boolean isConsentFormAvailable() {
        return googleGDPRConsent != null ? googleGDPRConsent.isConsentFormAvailable() : false;
    }

    /**
     * Returns the SDK's renumbered code from GoogleGDPRConsent.ConsentStatus (0 to 3), not UMP's
     * raw value.
     */
    public int getConsentStatus() {
        return googleGDPRConsent.getConsentStatus();
    }

    public void loadForm() {
        if (googleGDPRConsent != null) {
            googleGDPRConsent.loadForm();
        }
    }

    public void showForm() {
        if (googleGDPRConsent != null) {
            googleGDPRConsent.showForm();
        }
    }

    public void reset() {
        if (googleGDPRConsent != null) {
            googleGDPRConsent.reset();
        }
    }

    public void initChannel(BinaryMessenger messenger) {
        // Repeat calls keep the first channel and handler, even when a different messenger is
        // passed.
        if (mChannel == null) {
            mChannel = new MethodChannel(messenger, channelNm);
            mChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                    LogUtil.write_Log("FlutterGDPR", "call.method = " + call.method);
                    // Calls that only start work reply with null right away, and their outcome
                    // arrives later as listener events on the channel, not through this result.
                    switch (call.method) {
                        case "setListener":
                            setListener();
                            result.success(null);
                            break;
                        case "setDebug":
                            String testDeviceId = call.argument("testDeviceId");
                            // The Boolean is unboxed when passed to setDebug, so the Dart side
                            // must send isTestEurope.
                            Boolean isTestEurope = call.argument("isTestEurope");
                            setDebug(testDeviceId, isTestEurope);
                            result.success(null);
                            break;
                        case "requestConsentInfoUpdate":
                            requestConsentInfoUpdate();
                            result.success(null);
                            break;
                        case "isConsentFormAvailable":
                            result.success(isConsentFormAvailable());
                            break;
                        case "getConsentStatus":
                            result.success(getConsentStatus());
                            break;
                        case "loadForm":
                            loadForm();
                            result.success(null);
                            break;
                        case "showForm":
                            showForm();
                            result.success(null);
                            break;
                        case "reset":
                            reset();
                            result.success(null);
                            break;

                        default:
                            // Any other method name is reported back to Dart as not implemented.
                            result.notImplemented();
                            break;
                    }
                }
            });
        }
    }
}
