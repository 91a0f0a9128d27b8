/*
 * Renders one chat message as a card inside a lazy list item. Each instance holds the shared
 * message list and the UI language, and each call reads the pair at the given index as role and
 * text. Messages whose role is exactly "user" get an accent-tinted card and a localized sender
 * label. Any other role gets the surface color and the fixed "AAA AI" label.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ---------------------------------------------------------------------------
// Per-item composable
// ---------------------------------------------------------------------------

internal class MessageItemContent(
    private val messages: MutableState<List<Pair<String, String>>>,
    private val uiLang: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within messages.value, or this lookup throws; the state is read at
        // composition, so changes to the list recompose the item.
        val (role, text) = messages.value[index]
        val msgModifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
        // The comparison is case-sensitive, so a role such as "User" is styled as the assistant.
        val isUser = role == "user"
        val bubbleColor = if (isUser)
            // At 10% alpha the brand accent only tints the card behind the onSurface text.
            BrandPalette.accent.copy(alpha = 0.1f)
        else
            MaterialTheme.colorScheme.surface
        // The background is applied before the inner 10 dp padding, so that padding sits inside
        // the card while the outer 4 dp vertical gap stays outside it.
        Column(
            modifier = msgModifier
                .background(bubbleColor, BrandPalette.cardShape)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = if (isUser) L10n.t("you", uiLang) else "AAA AI",
                color = if (isUser)
                    MaterialTheme.colorScheme.secondary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = text,
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp
            )
        }
    }
}
