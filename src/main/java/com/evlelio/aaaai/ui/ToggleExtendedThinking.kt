/*
 * Click handler that flips the shared Boolean state on each invocation.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ToggleExtendedThinking(
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}
