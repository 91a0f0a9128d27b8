/*
 * Draws the sidebar's four fixed navigation destinations in this order: experts, memories, world
 * state and live sessions. Each has its own icon and click callback. Titles are Russian when
 * uiLang is exactly "ru" and English otherwise.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.runtime.Composable

internal class SidebarDestinationsItem(
    private val uiLang: String,
    private val activeExperts: Int,
    private val onExperts: () -> Unit,
    private val onMemories: () -> Unit,
    private val onWorldState: () -> Unit,
    private val onLiveSessions: () -> Unit
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope
    ) {
        // Only the experts entry shows a value, which is the active count when it is above zero.
        // For example, 3 gives "3 active", while 0 or a negative count shows nothing. The "active"
        // text stays English even when uiLang is "ru".
        SidebarDestination(
            icon = Icons.Default.Groups,
            title = if (uiLang == "ru") "Эксперты" else "Experts",
            value = activeExperts.takeIf { it > 0 }?.let { "$it active" },
            onClick = onExperts
        )
        SidebarDestination(
            icon = Icons.Default.Memory,
            title = if (uiLang == "ru") "Память" else "Memories",
            value = null,
            onClick = onMemories
        )
        SidebarDestination(
            icon = Icons.Default.Layers,
            title = if (uiLang == "ru") "Состояние мира" else "World State",
            value = null,
            onClick = onWorldState
        )
        SidebarDestination(
            icon = Icons.Default.Videocam,
            title = if (uiLang == "ru") "Live-сессии" else "Live Sessions",
            value = null,
            onClick = onLiveSessions
        )
    }
}
