/*
 * Confirms sign-out by hiding the dialog first and only then invoking the logout callback.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ConfirmSignOutAction(
    private val onLogout: () -> Unit,
    private val showSignOut: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSignOut.value = false
        onLogout()
    }
}
