/*
 * Shows one muted text line for an empty chat list. The text is Russian or English depending on
 * uiLang, and its wording depends on whether the search query is blank.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyChatsPlaceholder(
    private val uiLang: String,
    private val query: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        // Reading query.value here makes the text recompose when the query changes. A
        // whitespace-only query counts as blank, so it shows the no-chats wording.
        Text(
            text = if (query.value.isBlank()) {
                // Any uiLang other than exactly "ru" falls back to English.
                if (uiLang == "ru") "Пока нет чатов" else "No chats yet"
            } else {
                if (uiLang == "ru") "Ничего не найдено" else "No matches"
            },
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
            color = BrandPalette.textTertiary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
