// Stand-in for the Naver game SDK's adapter to Naver ID sign-in (nid.naver.com), which cannot be had here.
// The sign-in page is a dialog asking to sign in or cancel; the login state is kept in memory for the process.
package com.navercorp.navergamesdk.nidadapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class NaverLoginAdapter {

    /** Receives the result of a sign-in: true when the user is signed in. */
    public interface LoginCallback {
        void onResult(boolean success);
    }

    private static boolean loggedIn;

    private NaverLoginAdapter() {
    }

    public static boolean isLogin(Context context) {
        return loggedIn;
    }

    /** Signed in already: success at once. Else asks on the activity; without one, fails. */
    public static void login(Activity activity, final LoginCallback callback) {
        if (loggedIn) {
            callback.onResult(true);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            callback.onResult(false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Naver sign-in")
                .setMessage("Sign in with your Naver ID?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    loggedIn = true;
                    callback.onResult(true);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(false))
                .setOnCancelListener(dialog -> callback.onResult(false))
                .show();
    }

    public static void logout(Context context) {
        loggedIn = false;
    }

    /** Runs the callback signed in: at once when signed in, else after asking (a context that is no activity fails). */
    public static void runWithLogin(Context context, LoginCallback callback) {
        login(context instanceof Activity ? (Activity) context : null, callback);
    }
}
