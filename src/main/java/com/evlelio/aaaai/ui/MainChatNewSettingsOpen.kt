package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/**
 * Usable as a () -> Unit callback; it does not close any drawer.
 */
internal class MainChatNewSettingsOpen(
    private val showNewSettings: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showNewSettings.value = true
    }
}
