/*
 * Shows the sidebar's today section label, in Russian when uiLang equals "ru" and in English for
 * any other value.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SidebarTodayLabelItem(
    private val uiLang: String
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        SidebarSectionLabel(if (uiLang == "ru") "СЕГОДНЯ" else "TODAY")
    }
}
