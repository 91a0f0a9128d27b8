/*
 * Click handler that opens the top-up dialog and fetches its quote, or first shows the top-up
 * intro on an unseen Russian UI.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class OpenLoadDialogAction(
    private val context: Context,
    private val viewModel: AgiCardsViewModel,
    private val isRuUi: Boolean,
    private val ruIntroOpensWeb: MutableState<Boolean>,
    private val showRUIntro: MutableState<Boolean>,
    private val showLoadDialog: MutableState<Boolean>,
    private val loadAmount: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Uses the same file and key as OpenCardsWebAction, so both entries read one seen flag.
        val introPrefs = context.getSharedPreferences("ru_topup_intro", Context.MODE_PRIVATE)
        val introKey = "seen_${viewModel.accountLogin.ifBlank { "account" }}"
        if (isRuUi && !introPrefs.getBoolean(introKey, false)) {
            ruIntroOpensWeb.value = false
            showRUIntro.value = true
        } else {
            showLoadDialog.value = true
            // Quotes the amount already entered in loadAmount.
            viewModel.fetchTopupQuote(loadAmount.value)
        }
    }
}
