/*
 * Shows the sidebar section label for the previous seven days, in Russian when uiLang is "ru" and
 * in English otherwise.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SidebarPreviousLabelItem(
    private val uiLang: String
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        SidebarSectionLabel(if (uiLang == "ru") "ПРЕДЫДУЩИЕ 7 ДНЕЙ" else "PREVIOUS 7 DAYS")
    }
}
