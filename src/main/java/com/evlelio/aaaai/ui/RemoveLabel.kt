/*
 * Shows the localized "remove" text in red inside a row, as a destructive-action label.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.RemoveLabel(uiLang: String) {
  Text(L10n.t("remove", uiLang), color = Color.Red)
}
