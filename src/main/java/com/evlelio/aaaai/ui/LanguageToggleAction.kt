/*
 * Toggles the UI language through the view model: "ru" becomes "en", and every other value becomes
 * "ru".
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.State

internal class LanguageToggleAction(
    private val viewModel: MainViewModel,
    private val uiLang: State<String>,
) : () -> Unit {
    override fun invoke() {
        viewModel.setUiLang(if (uiLang.value == "ru") "en" else "ru")
    }
}
