/*
 * Dismiss handler that closes the model menu by clearing the shared expanded flag.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ModelDropdownDismiss(
    private val modelExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        modelExpanded.value = false
    }
}
