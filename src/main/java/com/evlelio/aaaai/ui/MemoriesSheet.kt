/*
 * Shows two read-only sheets, saved memories and the world state, from flows that MainViewModel
 * already holds. Neither sheet starts a load, so each shows whatever the flow holds when it opens
 * and updates if the flow changes later. Fields that are missing are either skipped or shown as 0.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/** The latest memories (loaded by viewMemories before the sheet opens). */
@Composable
internal fun MemoriesSheet(viewModel: MainViewModel, uiLang: String, onDismiss: () -> Unit) {
    val memories by viewModel.memories.collectAsState()
    PlainSheet(L10n.t("view_memories", uiLang), onDismiss) {
        // When the list is empty this hint is the only entry, because items then adds nothing.
        if (memories.isEmpty()) item { Text(L10n.t("memory_empty", uiLang)) }
        // Each memory shows only its non-null fields. The answer falls back to rawText and is cut
        // to four lines.
        items(memories) { memory ->
            Column {
                memory.title?.let { Text(it, style = MaterialTheme.typography.titleSmall) }
                memory.question?.let { Text(it) }
                (memory.answer ?: memory.rawText)?.let { Text(it, maxLines = 4, style = MaterialTheme.typography.bodySmall) }
                memory.createdAt?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary) }
            }
        }
    }
}

/** The world state's summary and memory counts (loaded by viewWorldState before the sheet opens). */
@Composable
internal fun WorldStateSheet(viewModel: MainViewModel, uiLang: String, onDismiss: () -> Unit) {
    val state by viewModel.worldState.collectAsState()
    // A few labels here are not taken from L10n. They are picked inline, Russian when uiLang is
    // exactly "ru" and English otherwise.
    val ru = uiLang == "ru"
    PlainSheet(L10n.t("view_world_state", uiLang), onDismiss) {
        item {
            state?.worldSummary?.let { Text(it) }
            // The whole memory section is skipped when memory is null. Any null count inside it
            // reads 0.
            state?.memory?.let { memory ->
                Text(L10n.t("memory_prefix", uiLang), style = MaterialTheme.typography.titleMedium)
                Text("${L10n.t("total", uiLang)}: ${memory.totalMemories ?: 0}")
                Text("${L10n.t("recent", uiLang)}: ${memory.recentCount ?: 0}")
                Text("${if (ru) "Решения по коду" else "Coding solutions"}: ${memory.codingSolutions ?: 0}")
                // Dimension gets its own line only when it is present.
                memory.dimension?.let { Text("${if (ru) "Размерность" else "Dimension"}: $it") }
            }
        }
    }
}
