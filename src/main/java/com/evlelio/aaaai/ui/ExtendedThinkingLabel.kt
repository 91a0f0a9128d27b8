/*
 * Shows the localized extended_thinking string for the given UI language.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ExtendedThinkingLabel(uiLang: String) {
    Text(L10n.t("extended_thinking", uiLang))
}
