/*
 * Result callback that closes the swap dialog on success and leaves it open otherwise.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

private class SwapResult(
    private val showSwapDialog: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
            if (value) showSwapDialog.value = false
    }
}
