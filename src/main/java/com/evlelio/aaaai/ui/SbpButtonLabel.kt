package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.evlelio.aaaai.data.api.SBPOrderMapping
import com.evlelio.aaaai.data.api.SBPStatusResponse

/**
 * Reading the states during composition makes the label recompose when status or mapping changes.
 */
internal class SbpButtonLabel(
    private val sbpStatusDelegate: State<SBPStatusResponse?>,
    private val sbpMappingDelegate: State<SBPOrderMapping?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val sbpStatus by sbpStatusDelegate
        val sbpMapping by sbpMappingDelegate
        // Must match the condition in SbpTopupClick, so the label names the action a click
        // performs.
        val verified = sbpStatus?.kyc?.verified == true && sbpMapping == null
        Text(text = if (verified) "Continue" else "Check SBP")
    }
}
