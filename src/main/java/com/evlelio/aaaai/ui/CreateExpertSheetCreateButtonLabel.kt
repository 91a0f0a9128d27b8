/*
 * Shows the localized "create" text as the label inside a button's row content.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CreateExpertSheetCreateButtonLabel(uiLang: String) {
    Text(L10n.t("create", uiLang))
}
