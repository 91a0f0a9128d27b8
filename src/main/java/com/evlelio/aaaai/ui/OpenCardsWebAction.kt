/*
 * Click handler that opens the cards web page, or first shows the top-up intro on an unseen
 * Russian UI.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

internal class OpenCardsWebAction(
    private val context: Context,
    private val viewModel: AgiCardsViewModel,
    private val isRuUi: Boolean,
    private val columnScope: ColumnScope,
    private val ruIntroOpensWeb: MutableState<Boolean>,
    private val showRUIntro: MutableState<Boolean>,
    private val uriHandler: UriHandler,
) : () -> Unit {
    override fun invoke() {
        val introPrefs = context.getSharedPreferences("ru_topup_intro", Context.MODE_PRIVATE)
        // The seen flag is kept per login, and a blank login falls back to the shared key
        // "seen_account".
        val introKey = "seen_${viewModel.accountLogin.ifBlank { "account" }}"
        if (isRuUi && !introPrefs.getBoolean(introKey, false)) {
            // True here and false in OpenLoadDialogAction marks which entry opened the intro.
            ruIntroOpensWeb.value = true
            showRUIntro.value = true
        } else {
            // runCatching drops any failure to open the URI.
            runCatching { uriHandler.openUri("https://web.wallet-host.example/cards") }
        }
    }
}
