/*
 * Reports success to the callback, with no message attached.
 */
package com.evlelio.aaaai.ui

private fun notifyUploadSucceeded(onDone: (Boolean, String?) -> Unit) {
    onDone(true, null)
}
