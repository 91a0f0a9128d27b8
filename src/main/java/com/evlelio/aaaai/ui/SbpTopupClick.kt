/*
 * Click handler for the SBP top-up button. When KYC is verified, no order mapping is pending and a
 * card is selected, it creates a top-up for the entered amount. Otherwise it reloads top-up data.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPStatusResponse
import com.evlelio.aaaai.data.api.WalletCardInfo

internal class SbpTopupClick(
    private val selected: WalletCardInfo?,
    private val viewModel: AgiCardsViewModel,
    private val sbpStatus: State<SBPStatusResponse?>,
    private val sbpMapping: State<SBPOrderMapping?>,
    private val sbpAmount: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // This is the same test as in SbpButtonLabel, so the label and the action agree.
        val verified = sbpStatus.value?.kyc?.verified == true && sbpMapping.value == null
        val cardId = selected?.id
        if (verified && cardId != null) {
            viewModel.createSBPTopup(cardId, sbpAmount.value)
        } else {
            // With no card selected, id 0 is passed instead of skipping the call.
            viewModel.loadSBPTopup(selected?.id ?: 0)
        }
    }
}
