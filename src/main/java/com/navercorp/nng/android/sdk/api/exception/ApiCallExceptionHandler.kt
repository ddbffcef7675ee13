/*
 * Subclasses may override onErrors; the base writes code, subCode and message as one error-level
 * log line.
 */
package com.navercorp.nng.android.sdk.api.exception

import android.util.Log

/** Handles an error answer of an API call; the base handling logs it. */
open class ApiCallExceptionHandler {

    open fun onErrors(code: Int, subCode: Int, errorMessage: String) {
        Log.e("ApiCallExceptionHandler", "code:$code subCode:$subCode message:$errorMessage")
    }
}
