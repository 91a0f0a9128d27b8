/*
 * Effect disposal result that unregisters the lifecycle observer first, then destroys the web
 * host; a null host leaves only the observer removal.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val host: MeetingWebHost?
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        host?.destroy()
    }
}
