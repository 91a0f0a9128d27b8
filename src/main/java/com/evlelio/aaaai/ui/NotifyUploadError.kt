/*
 * Reports failure to the callback with the exception message, else "Failed".
 */
package com.evlelio.aaaai.ui

private fun notifyUploadError(onDone: (Boolean, String?) -> Unit, e: Exception) {
    onDone(false, e.message ?: "Failed")
}
