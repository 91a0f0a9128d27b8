/*
 * Callable that shows the appearance picker by setting its shared visibility state to true.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/** Opens the appearance picker. */
internal class OpenAppearanceDialogAction(
    private val showAppearance: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAppearance.value = true
    }
}
