/*
 * Checks that PostNotFoundHandler.onErrors, called with status 404, code 2 and a message, shows a
 * fixed toast and also writes that message to the log under the ApiCallExceptionHandler tag.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import app.SdkNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PostNotFoundHandlerTest {

    @Test
    fun onErrorsToastsThenRunsBaseHandling() {
        // onErrors takes no context, so SdkNavigator's current activity is set to a live
        // Robolectric activity before it runs.
        SdkNavigator.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()

        PostNotFoundHandler().onErrors(404, 2, "post 17 not found")

        assertEquals("글이 삭제되었거나 찾을 수 없습니다.", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag("ApiCallExceptionHandler").any { it.msg.contains("post 17 not found") })
    }
}
