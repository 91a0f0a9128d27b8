package com.evlelio.aaaai.ui

/** Report a failed avatar deletion to the caller from the second failure path. */
internal fun reportDeleteAvatarFailedAgain(onDone: (Boolean) -> Unit) {
    // Always passes false, the same as reportDeleteAvatarFailed, on the caller's thread.
    onDone(false)
}
