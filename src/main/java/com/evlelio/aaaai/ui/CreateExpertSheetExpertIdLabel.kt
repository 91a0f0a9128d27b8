/*
 * Renders the localized expert id caption in the theme's onSurfaceVariant color, a lower-emphasis
 * tone for labels.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateExpertSheetExpertIdLabel(uiLang: String) {
    Text(L10n.t("expert_id", uiLang), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
