/*
 * Callable that hides the sign-out dialog by setting its shared visibility state to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/** Dismisses the sign-out confirmation dialog. */
internal class CloseSignOutDialogAction(
    private val showSignOut: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSignOut.value = false
    }
}
