package com.evlelio.aaaai.ui

/** Report a failed avatar deletion to the caller. */
internal fun reportDeleteAvatarFailed(onDone: (Boolean) -> Unit) {
    // Always passes false; the call runs on whatever thread invokes this.
    onDone(false)
}
