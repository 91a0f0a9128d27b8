package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.ChatMessage

/**
 * One chat message. The user's text stands plain in a bubble on the right; a reply is parsed as
 * markdown (text, code, tables, images) and, while it streams, shows the streamed text so far.
 */
@Composable
fun MessageRow(msg: ChatMessage, isUser: Boolean, uiLang: String, streamingContent: String?) {
    val text = streamingContent?.takeIf { it.isNotEmpty() } ?: msg.content
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalAlignment = if (isUser) Alignment.End else Alignment.Start
    ) {
        if (isUser) {
            Text(
                text,
                modifier = Modifier
                    .widthIn(max = 320.dp)
                    .background(BrandPalette.surfaceRaised, BrandPalette.cardShape)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = BrandPalette.paper,
                style = MaterialTheme.typography.bodyLarge
            )
            return@Column
        }
        val linkStyle = SpanStyle(textDecoration = TextDecoration.Underline)
        val segments = remember(text) { MessageContentParser.parse(text, linkStyle) }
        if (segments.isEmpty() && text.isEmpty()) Text(L10n.t("no_data", uiLang), color = BrandPalette.textTertiary)
        segments.forEach { segment ->
            when (segment) {
                is MessageContentParser.Segment.Text ->
                    Text(segment.annotated, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
                is MessageContentParser.Segment.Code ->
                    Text(
                        segment.code.trimEnd(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .background(BrandPalette.surfaceRaised, BrandPalette.smallShape)
                            .horizontalScroll(rememberScrollState())
                            .padding(12.dp),
                        color = BrandPalette.paper,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall
                    )
                is MessageContentParser.Segment.Table -> Column(Modifier.padding(vertical = 4.dp).horizontalScroll(rememberScrollState())) {
                    (listOf(segment.data.headers) + segment.data.rows).forEachIndexed { row, cells ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            cells.forEachIndexed { col, cell ->
                                Text(
                                    cell,
                                    modifier = Modifier.width(120.dp),
                                    textAlign = segment.data.alignments.getOrNull(col),
                                    fontWeight = if (row == 0) FontWeight.SemiBold else FontWeight.Normal,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
                is MessageContentParser.Segment.Image ->
                    Text(segment.alt.ifBlank { segment.url }, color = BrandPalette.textSecondary, textDecoration = TextDecoration.Underline)
            }
        }
    }
}
