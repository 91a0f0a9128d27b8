/*
 * Callable object that sets the shared new-settings flag to true when invoked.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class MainChatNewSettingsOpen(
    private val showNewSettings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showNewSettings.value = true
    }
}
