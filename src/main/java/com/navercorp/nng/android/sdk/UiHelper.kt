package com.navercorp.nng.android.sdk

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.navercorp.nng.android.sdk.api.controller.ProfileServiceViewModel
import s.ConfirmDialog

/**
 * Shared UI helpers used across multiple SDK components: initialization, UI-thread scheduling,
 * confirm-dialog composition, and the popup / in-app-browser launchers.
 */
object UiHelper {
    /** Returns the hidden lifecycle fragment of the current activity, or null when there is no fragment manager. */
    fun findLifecycleFragment(): Fragment? {
        // When there is no activity or fragment manager, this returns null before the `!!` below
        // is reached.
        if (SdkState.currentActivity?.fragmentManager == null) return null
        return SdkState.currentActivity?.fragmentManager!!.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
    }

    /** Creates the main-thread handler and marks the SDK as ready to run UI work. */
    fun initUiHandler() {
        SdkState.mainHandler = Handler(Looper.getMainLooper())
        // Until this flag is set, both run helpers drop their body without running or queuing it.
        SdkState.initialized = true
    }

    /** Posts [body] to the UI handler after a short delay (100ms). */
    fun runOnUiThreadDelayed(body: () -> Unit) {
        if (!SdkState.initialized) return
        // Always delayed by DELAY_MS (100 ms), even when called on the UI thread.
        SdkState.mainHandler.postDelayed({ body() }, DELAY_MS)
    }

    /** Returns the currently active [Activity] known to the SDK, or null when none is attached. */
    val currentActivity: Activity?
        get() = SdkState.currentActivity

    /** Runs [body] directly when on the UI thread, otherwise posts it to the UI handler. */
    fun runOnUiThread(body: () -> Unit) {
        if (!SdkState.initialized) return
        // On the UI thread the body runs before this call returns. From any other thread it runs
        // later, through the handler.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            body()
        } else {
            SdkState.mainHandler.post { body() }
        }
    }

    /**
     * Shows a login confirm dialog if the user is not logged in, and dispatches [callback] with
     * the result of the login flow.
     */
    fun checkLoginThen(context: Context, callback: (Boolean) -> Unit) {
        // With no current activity, the callback is never called, with true or false.
        val activity = currentActivity ?: return
        if (!NaverLoginAdapter.isLogin(activity)) {
            ConfirmDialog.show(
                activity,
                null,
                "로그인 후 이용할 수 있습니다.",
                R.string.navergame_lounge_confirm,
                { _, _ -> runLogin(context, callback) },
                R.string.navergame_lounge_cancel,
                { _, _ -> callback(false) },
                null,
                null,
                true
            )
        } else {
            // When already logged in, no dialog is shown and the callback gets true right away.
            callback(true)
        }
    }

    /** Triggers the NNG login flow and forwards the result to [callback]. */
    private fun runLogin(context: Context, callback: (Boolean) -> Unit) {
        NaverLoginAdapter.runWithLogin(context, object : NngLoginCallback() {
            override fun doAfterLogin(result: Boolean) {
                callback(result)
            }
        })
    }

    /**
     * Shows the sign-up confirm dialog. Confirming posts the lounge user registration, which reports
     * to [callback]; declining or cancelling the dialog runs [cancel].
     */
    fun showJoinConfirm(
        content: String,
        callback: (Boolean) -> Unit,
        cancel: () -> Unit
    ) {
        val activity = currentActivity ?: return
        // Declining and cancelling the dialog both run cancel. The join result goes only to
        // callback. If postLoungeUser returns null, neither callback nor cancel runs.
        ConfirmDialog.show(
            activity,
            "가입필수",
            content,
            R.string.navergame_lounge_join,
            { _, _ ->
                ProfileServiceViewModel.getInstance().postLoungeUser()
                    ?.enqueue(LoungeJoinCallback(callback), LoungeJoinErrorHandler())
            },
            R.string.navergame_lounge_cancel,
            { _, _ -> cancel() },
            { cancel() },
            null,
            true
        )
    }

    /** Shows the popup in [activity] on the UI thread. */
    fun showPopup(
        activity: Activity,
        pMid: Int = 0,
        title: String = "",
        body: String = "",
        pMkt: Uri? = null
    ) {
        // Set before posting, so code that reads currentActivity while the popup is showing sees
        // this activity.
        SdkState.currentActivity = activity
        runOnUiThread(ShowPopupAction(activity, pMid, title, body, pMkt))
    }

    /** Launches the in-app browser activity for [url]. */
    fun openInAppBrowser(activity: Activity?, url: String) {
        // A null activity also clears the current activity, and no activity is started.
        SdkState.currentActivity = activity
        activity ?: return
        val intent = Intent(activity, InAppBrowserActivity::class.java).apply {
            putExtra("URL", url)
        }
        activity?.startActivity(intent)
    }

    val DELAY_MS: Long = 100
}
