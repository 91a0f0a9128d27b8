package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class DismissSbpTopupDialog(
    private val showSbpTopupDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        var showSbpTopupDialog by showSbpTopupDialogDelegate
        // Writing the shared state hides the dialog on the next recomposition.
        showSbpTopupDialog = false
    }
}
