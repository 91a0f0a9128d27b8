/*
 * Saves the drafted email through the view model. Only when the save callback reports success does
 * it close the email dialog and call issue.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class SaveCardEmailAction(
    private val viewModel: AgiCardsViewModel,
    private val emailDraft: MutableState<String>,
    private val showEmailDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                viewModel.saveCardEmail(emailDraft.value) { ok -> if (ok) { showEmailDialog.value = false; viewModel.issue() } }
    }
}
