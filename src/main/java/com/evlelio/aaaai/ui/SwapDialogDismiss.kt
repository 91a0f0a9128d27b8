/*
 * Callback that hides the swap dialog by setting its visibility flag to false.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SwapDialogDismiss(
    private val showSwapDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSwapDialog.value = false
    }
}
