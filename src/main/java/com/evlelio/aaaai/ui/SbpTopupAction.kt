/*
 * Click handler that loads SBP top-up data for the selected card, then opens its dialog.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import com.evlelio.aaaai.data.api.WalletCardInfo

internal class SbpTopupAction(
    private val selected: WalletCardInfo?,
    private val viewModel: AgiCardsViewModel,
    private val showSbpTopupDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // No selected card or id skips the load, but the dialog still opens.
        selected?.id?.let { viewModel.loadSBPTopup(it) }
        showSbpTopupDialog.value = true
    }
}
