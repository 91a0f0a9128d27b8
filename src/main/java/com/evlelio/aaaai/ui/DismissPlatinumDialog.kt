package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class DismissPlatinumDialog(
    private val showPlatinumDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var showPlatinumDialog by showPlatinumDialogDelegate
        // Clears the shared flag; the dialog hides on the next recomposition.
        showPlatinumDialog = false
    }
}
