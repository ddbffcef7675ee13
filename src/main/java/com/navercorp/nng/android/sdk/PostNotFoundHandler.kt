/*
 * Shows a fixed toast for every API error, then defers to the base handler with the same values.
 */
package com.navercorp.nng.android.sdk

import app.util.ToastHelper
import com.navercorp.nng.android.sdk.api.exception.ApiCallExceptionHandler

class PostNotFoundHandler : ApiCallExceptionHandler() {

    override fun onErrors(code: Int, subCode: Int, errorMessage: String) {
        ToastHelper.show("글이 삭제되었거나 찾을 수 없습니다.")
        super.onErrors(code, subCode, errorMessage)
    }

}
