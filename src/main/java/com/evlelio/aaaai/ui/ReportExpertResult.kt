package com.evlelio.aaaai.ui

/** Report the success/failure of a dynamic-expert mutation back to the caller. */
internal fun reportExpertResult(onDone: (Boolean, String?) -> Unit, success: Boolean, error: String?) {
    // Runs on the caller's thread; runCreateCustomExpert calls it on the Main dispatcher.
    onDone(success, error)
}
