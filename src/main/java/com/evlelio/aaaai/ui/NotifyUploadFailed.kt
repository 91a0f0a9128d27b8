/*
 * Reports failure with the response's message, or "Failed" when status or its message is null.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.BasicStatusResponse

private fun notifyUploadFailed(onDone: (Boolean, String?) -> Unit, status: BasicStatusResponse?) {
    onDone(false, status?.message ?: "Failed")
}
