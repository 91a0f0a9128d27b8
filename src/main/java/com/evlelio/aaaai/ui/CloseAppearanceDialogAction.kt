package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/** Close the appearance picker without changing the current appearance setting. */
internal class CloseAppearanceDialogAction(
    private val showAppearance: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Nothing is written to the store or preferences, unlike the select actions.
     */
    override fun invoke() {
        showAppearance.value = false
    }
}
