/*
 * Draws one entry of the chat-session list inside a lazy list. The session at the given index
 * appears as a full-width clickable card. The card is tinted and given an accent border when its
 * id equals currentChatId. Tapping the card passes the session id to onSelectChat, and the close
 * button asks the view model to delete that chat. An optional source label shows as a small accent
 * badge, and the close icon's accessibility text is looked up through L10n for uiLang.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.ChatSession

class ChatItemContent(
    private val items: List<ChatSession>,
    private val currentChatId: Int?,
    private val onSelectChat: (Int) -> Unit,
    private val viewModel: MainViewModel,
    private val uiLang: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val session = items[index]
        // A null currentChatId never equals a session id, so no row is highlighted when no chat is
        // open.
        val selected = session.id == currentChatId
        // The click handler is remembered per callback and session
        val onClick = remember(onSelectChat, session) { { onSelectChat(session.id) } }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = BrandPalette.cardShape,
            color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, if (selected) BrandPalette.accent else MaterialTheme.colorScheme.outlineVariant),
        ) {
            Row(
                modifier = Modifier.padding(DrawerPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = session.title,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal,
                )
                // The badge is drawn only when the session has a source label; a null label skips
                // it.
                session.sourceDisplayLabel?.let { label ->
                    Surface(shape = RoundedCornerShape(6.dp), color = BrandPalette.accent) {
                        Text(text = label)
                    }
                }
                IconButton(
                    onClick = { viewModel.deleteChat(session.id) },
                    modifier = Modifier.size(32.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = L10n.t("remove", uiLang),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp),
                    )
                }
            }
        }
    }
}
