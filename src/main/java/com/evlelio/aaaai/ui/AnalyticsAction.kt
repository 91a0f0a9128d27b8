/*
 * Click handler that opens the analytics dialog, then loads spend insights.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class AnalyticsAction(
    private val viewModel: AgiCardsViewModel,
    private val isRuUi: Boolean,
    private val showAnalyticsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAnalyticsDialog.value = true
        // Passes "ru" when isRuUi, otherwise "en".
        viewModel.loadSpendInsights(if (isRuUi) "ru" else "en")
    }
}
