/*
 * Wraps Google's User Messaging Platform consent flow for one activity and reports each step to a
 * single GoogleGDPRListener. The expected order is setListener, then optionally setDebug, then
 * requestConsentInfoUpdate, then loadForm once a form is available, and last showForm. Each UMP
 * callback calls mListener directly, and showForm uses the form stored by a successful loadForm.
 * Consent status is read from UMP and renumbered into the ConsentStatus codes below. When a form
 * closes without error while the status is OBTAINED, a Consent helper is asked to check the IAB
 * consent, and reset clears both UMP and that helper.
 */
package com.prilatec.sdk.userinfo.consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

public class GoogleGDPRConsent {
    /**
     * These are the codes this SDK hands to its callers. REQUIRED and NOT_REQUIRED differ in
     * number from UMP's own constants, so getConsentStatus converts them.
     */
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int REQUIRED = 1;
        int NOT_REQUIRED = 2;
        int OBTAINED = 3;

    }

    /*************************
     ** Private Variable
     **************************/
    private static GoogleGDPRConsent sharedInstance = null;
    private Activity mActivity;
    private Context mContext;
    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm;
    /**
     * Kept as a builder so that setDebug's settings can be attached just before each request. Once
     * attached, the settings stay on the builder for every later request.
     */
    private ConsentRequestParameters.Builder mParams;
    private ConsentDebugSettings debugSettings;
    private GoogleGDPRListener mListener;

    /*************************
     ** Public Function
     **************************/

    public GoogleGDPRConsent(Activity activity) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mParams = new ConsentRequestParameters.Builder();
        // Consent information is taken from the application context. The activity is kept for
        // requests and for loading and showing the form on its UI thread.
        this.mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);
    }

    /**
     * Lazily creates one shared instance. The activity passed on later calls is ignored, so the
     * instance stays bound to the first activity.
     */
    static public GoogleGDPRConsent getInstance(Activity context) {
        if (sharedInstance == null) {
            sharedInstance = new GoogleGDPRConsent(context);
        }
        return sharedInstance;
    }

    /**
     * The settings only take effect on the next requestConsentInfoUpdate, which copies them into
     * the request parameters.
     */
    public void setDebug(String testDeviceId, boolean isTestEurope) {
        ConsentDebugSettings.Builder builder = new ConsentDebugSettings.Builder(mContext)
                .addTestDeviceHashedId(testDeviceId);
        if (isTestEurope) {
            // Set Europe Setting
            builder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        } else {
            // Set Other Setting
            builder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        }
        debugSettings = builder.build();
    }

    public boolean isConsentFormAvailable() {
        if (mConsentInformation != null) {
            return mConsentInformation.isConsentFormAvailable();
        } else {
            return false;
        }
    }

    public int getConsentStatus() {
        // Stays UNKNOWN when no consent information exists.
        int status = ConsentStatus.UNKNOWN;
        if (mConsentInformation != null) {
            status = mConsentInformation.getConsentStatus();
        }

        // UMP's REQUIRED/NOT_REQUIRED values are swapped relative to this SDK's ConsentStatus
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            status = ConsentStatus.NOT_REQUIRED;
        } else if (status == ConsentInformation.ConsentStatus.REQUIRED) {
            status = ConsentStatus.REQUIRED;
        }
        return status;
    }

    public void reset() {
        if (mConsentInformation != null) {
            // Clears UMP's stored consent and then the Consent helper's data, so both are cleared
            // together.
            mConsentInformation.reset();
            new Consent(mContext).reset();
        }
    }

    public void requestConsentInfoUpdate() {
        if (debugSettings != null) {
            mParams.setConsentDebugSettings(debugSettings);
        }

        // Both callbacks call mListener, so a listener must be set before this request is made.
        mConsentInformation.requestConsentInfoUpdate(mActivity, mParams.build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {

                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        mListener.onConsentInfoUpdateSuccess();
                    }
                }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {

                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        mListener.onConsentInfoUpdateFailure(formError);
                    }
                });
    }

    public void loadForm() {
        // The load is posted to the activity's UI thread, and a successful load stores the form in
        // mConsentForm for showForm.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.loadConsentForm(
                        mContext,
                        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                            @Override
                            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                                mConsentForm = consentForm;
                                mListener.onConsentFormLoadSuccess();
                            }
                        },
                        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                            @Override
                            public void onConsentFormLoadFailure(FormError formError) {
                                mListener.onConsentFormLoadFailure(formError);
                            }
                        }
                );
            }
        });
    }

    public void showForm() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mConsentForm is set only by a successful loadForm, so this must follow
                // onConsentFormLoadSuccess.
                mConsentForm.show(mActivity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {

                        if (formError != null) {
                            mListener.onConsentFormDismissed(formError);
                        } else {
                            // On a clean close the IAB check runs before the listener is notified,
                            // so it has already happened when the listener reacts.
                            if (ConsentStatus.OBTAINED == getConsentStatus()) {
                                new Consent(mContext).checkIABConsent();
                            }
                            mListener.onConsentFormDismissed(null);
                        }
                    }
                });
            }
        });
    }

    public void setListener(GoogleGDPRListener listener) {
        this.mListener = listener;
    }

    /*************************
     ** Private Function
     **************************/
    private void setListenerForUnity() {
        // Sends each event to the Unity object BidmadManager under the callback's own name. The
        // argument is empty on success, or an Error [Message : m][Code : c] string on failure.
        this.mListener = new GoogleGDPRListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentInfoUpdateSuccess", "");
            }

            @Override
            public void onConsentInfoUpdateFailure(FormError error) {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentInfoUpdateFailure", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
            }

            @Override
            public void onConsentFormLoadSuccess() {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormLoadSuccess", "");
            }

            @Override
            public void onConsentFormLoadFailure(FormError error) {
                UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormLoadFailure", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
            }

            @Override
            public void onConsentFormDismissed(FormError error) {
                if (error == null) {
                    if (ConsentStatus.OBTAINED == getConsentStatus()) {
                        new Consent(mContext).checkIABConsent();
                    }
                    UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormDismissed", "FormError Instance is Null");
                } else {
                    UnityPlayer.UnitySendMessage("BidmadManager", "onConsentFormDismissed", "Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
                }
            }
        };
    }

    private void setListenerForCpp() {
        // Forwards events to native code through the JNI methods below. A normal form close passes
        // Form closed, not the text that the Unity and Flutter paths use.
        this.mListener = new GoogleGDPRListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                onConsentInfoUpdateSuccessCb();
            }

            @Override
            public void onConsentInfoUpdateFailure(FormError error) {
                onConsentInfoUpdateFailureCb("Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
            }

            @Override
            public void onConsentFormLoadSuccess() {
                onConsentFormLoadSuccessCb();
            }

            @Override
            public void onConsentFormLoadFailure(FormError error) {
                onConsentFormLoadFailureCb("Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
            }

            @Override
            public void onConsentFormDismissed(FormError error) {
                if (error == null) {
                    if (ConsentStatus.OBTAINED == getConsentStatus()) {
                        new Consent(mContext).checkIABConsent();
                    }
                    onConsentFormDismissedCb("Form closed");
                } else {
                    onConsentFormDismissedCb("Error [Message : " + error.getMessage() + "][Code : " + error.getErrorCode() + "]");
                }
            }
        };
    }

    /*************************
     ** JNI Function
     **************************/
    private native void onConsentInfoUpdateSuccessCb();

    /**
     * The bodies are native code reached through JNI, and each String argument carries the message
     * built in setListenerForCpp.
     */
    private native void onConsentInfoUpdateFailureCb(String error);

    private native void onConsentFormLoadSuccessCb();

    private native void onConsentFormLoadFailureCb(String error);

    private native void onConsentFormDismissedCb(String error);
}
