/*
 * Continue handler for a one-time intro. It records in private shared preferences that the current
 * account has seen the intro and hides it. Then, depending on a shared flag, it either opens a web
 * page or shows the load dialog and requests a top-up quote.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

internal class RuIntroContinue(
    private val context: Context,
    private val viewModel: AgiCardsViewModel,
    private val scope: BoxScope,
    private val showRuIntro: MutableState<Boolean>,
    private val ruIntroOpensWeb: MutableState<Boolean>,
    private val uriHandler: UriHandler,
    private val showLoadDialog: MutableState<Boolean>,
    private val loadAmount: MutableState<String>
) : () -> Unit {
    override fun invoke() {
                                // The key is per account: login "u1" gives "seen_u1", and a blank
                                // login falls back to "seen_account"; apply writes asynchronously.
                                context.getSharedPreferences("ru_topup_intro", Context.MODE_PRIVATE).edit()
                                    .putBoolean("seen_${viewModel.accountLogin.ifBlank { "account" }}", true)
                                    .apply()
                                showRuIntro.value = false
                                if (ruIntroOpensWeb.value) {
                                    // runCatching swallows any exception from openUri, so a link
                                    // no app can handle does not crash the callback.
                                    runCatching { uriHandler.openUri("https://web.cardservice.example/cards") }
                                } else {
                                    showLoadDialog.value = true
                                    // The quote uses the raw amount text as typed.
                                    viewModel.fetchTopupQuote(loadAmount.value)
                                }
    }
}
