/*
 * Callable that shows the sign-out dialog by setting its shared visibility state to true.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

/** Opens the sign-out confirmation dialog. */
internal class OpenSignOutDialogAction(
    private val showSignOut: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSignOut.value = true
    }
}
