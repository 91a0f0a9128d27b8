/*
 * Renders the localized specialty caption in the theme's onSurfaceVariant color, matching the
 * other field captions.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CreateExpertSheetSpecialtyLabel(uiLang: String) {
    Text(L10n.t("specialty", uiLang), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
