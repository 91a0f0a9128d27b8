/*
 * Shows the localized "cancel" text, looked up by key for uiLang, inside a row.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CancelLabel(uiLang: String) {
  Text(L10n.t("cancel", uiLang))
}
