/*
 * Sets the shared showSbpTopupDialog flag to false; calling it when the flag is already false
 * changes nothing.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class DismissSbpTopupDialog(
    private val showSbpTopupDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSbpTopupDialog.value = false
    }
}
