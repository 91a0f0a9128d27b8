/*
 * Renders the localized focus areas caption in the theme's onSurfaceVariant color, like the other
 * field labels.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateExpertSheetFocusAreasLabel(uiLang: String) {
    Text(L10n.t("focus_areas", uiLang), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
