/*
 * Composable row content for the SBP button that picks its label from the current status and the
 * pending order mapping, using the same check SbpTopupClick uses to choose its action.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPStatusResponse

internal class SbpButtonLabel(
    private val sbpStatus: State<SBPStatusResponse?>,
    private val sbpMapping: State<SBPOrderMapping?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // A null status, a null kyc or a present mapping each give false. For example, verified
        // KYC with an open order still shows "Check SBP".
        val verified = sbpStatus.value?.kyc?.verified == true && sbpMapping.value == null
        Text(text = if (verified) "Continue" else "Check SBP")
    }
}
