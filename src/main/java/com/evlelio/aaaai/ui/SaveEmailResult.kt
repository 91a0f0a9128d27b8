/*
 * Save-result callback: on true it closes the email dialog and then calls issue on the view model,
 * while false leaves the dialog open.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

private class SaveEmailResult(
    private val viewModel: AgiCardsViewModel,
    private val showEmailDialog: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
            if (value) {
                showEmailDialog.value = false
                viewModel.issue()
            }
    }
}
