/*
 * Holds two pieces of shared state that other SDK code reads: the activity that last opened a
 * page, and the closer of the page now shown. openPage can close that page first, then records the
 * activity and starts the in-app browser with the url in the "URL" extra. The browser then
 * registers itself as the page closer.
 */
package app

import android.app.Activity
import android.content.Intent
import com.navercorp.navergamesdk.nidadapter.NaverLoginAdapter
import com.navercorp.nng.android.sdk.InAppBrowserActivity

/** Navigation of the SDK's web pages: sign-in, opening a page, closing the open page. */
object SdkNavigator {

    /** The activity that opened the SDK's page. */
    var currentActivity: Activity? = null

    /** Closes the page that is open now; set by the page while it is shown. */
    var pageCloser: PageCloser? = null

    fun interface PageCloser {
        fun close()
    }

    /** Signs in through the Naver login adapter and reports the result. */
    fun login(activity: Activity?, callback: (Boolean) -> Unit) {
        NaverLoginAdapter.login(activity) { success -> callback(success) }
    }

    /** Opens [url] in the in-app browser; [closeCurrent] closes the page open now first. */
    fun openPage(activity: Activity?, url: String, closeCurrent: Boolean) {
        if (closeCurrent) {
            pageCloser?.close()
        }
        currentActivity = activity
        val intent = Intent(activity, InAppBrowserActivity::class.java)
        intent.putExtra("URL", url)
        // With a null activity nothing starts, but currentActivity has still been set to null.
        activity?.startActivity(intent)
    }
}
