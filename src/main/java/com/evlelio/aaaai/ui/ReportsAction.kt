/*
 * Click handler that shows the reports dialog and starts loading reports for it.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class ReportsAction(
    private val viewModel: AgiCardsViewModel,
    private val showReportsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showReportsDialog.value = true
        viewModel.loadReports()
    }
}
