package com.evlelio.aaaai.ui

/** Report a successful avatar deletion to the caller. */
internal fun reportDeleteAvatarSucceeded(onDone: (Boolean) -> Unit) {
    // Always passes true; the call runs on whatever thread invokes this.
    onDone(true)
}
