/*
 * Shows the "save" text, looked up by key in the given UI language.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.SaveButtonLabel(uiLang: String) {
    Text(L10n.t("save", uiLang))
}
