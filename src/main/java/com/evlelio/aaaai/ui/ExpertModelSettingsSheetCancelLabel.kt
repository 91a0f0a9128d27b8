/*
 * Shows the localized "cancel" text as button row content for the expert model settings sheet.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ExpertModelSettingsSheetCancelLabel(uiLang: String) {
    Text(L10n.t("cancel", uiLang))
}
