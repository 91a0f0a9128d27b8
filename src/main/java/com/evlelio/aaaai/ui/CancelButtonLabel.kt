/*
 * Draws localized cancel text in the paper color as a button's row content.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Cancel button label in the appearance picker. */
internal class CancelButtonLabel(
    private val uiLang: State<String>,
) {

    @Composable
    operator fun RowScope.invoke() {
        // Reading uiLang.value here makes the label follow language changes.
        Text(L10n.t("cancel", uiLang.value), color = BrandPalette.paper)
    }
}
