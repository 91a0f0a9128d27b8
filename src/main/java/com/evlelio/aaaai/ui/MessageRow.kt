/*
 * Renders one chat message. User text goes in a plain bubble; any other message is parsed into
 * segments by MessageContentParser, and each segment kind gets its own composable. Text segments
 * get tappable links, code blocks are either monospace text or a Mermaid WebView, tables use
 * fixed-width cells, and images are fetched over the network. A generated base64 image, if
 * present, comes after all segments. All network images share one OkHttpClient and are fetched on
 * Dispatchers.IO through FirebasePerfOkHttpClient. A failed load falls back to the alt text.
 */
package com.evlelio.aaaai.ui

import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.api.ChatMessage
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One chat message. The user's text stands plain in a bubble on the right; a reply is parsed as
 * markdown (text, code, tables, images) and, while it streams, shows the streamed text so far.
 */
@Composable
fun MessageRow(msg: ChatMessage, isUser: Boolean, uiLang: String, streamingContent: String?) {
    // Streamed text wins only when it is non-empty. A null or empty stream shows the stored
    // content, so a reply that has produced no text yet shows msg.content.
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
            // Leaves the Column lambda, so user messages are never parsed and never show a
            // generated image.
            return@Column
        }
        val linkStyle = SpanStyle(textDecoration = TextDecoration.Underline)
        // Parsing is keyed on text, so while streaming every new chunk causes a full reparse.
        val segments = remember(text) { MessageContentParser.parse(text, linkStyle) }
        // The placeholder appears only when both the text and the parse result are empty.
        if (segments.isEmpty() && text.isEmpty()) Text(L10n.t("no_data", uiLang), color = BrandPalette.textTertiary)
        segments.forEach { segment ->
            when (segment) {
                is MessageContentParser.Segment.Text -> {
                    // Each URL the parser tagged becomes a link that a tap opens.
                    val linked = remember(segment) {
                        // Copies the parsed string, keeping its styles, and lays a
                        // LinkAnnotation.Url over the range of each "URL" string annotation.
                        AnnotatedString.Builder(segment.annotated).apply {
                            segment.annotated.getStringAnnotations("URL", 0, segment.annotated.length).forEach { addLink(LinkAnnotation.Url(it.item), it.start, it.end) }
                        }.toAnnotatedString()
                    }
                    Text(linked, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyLarge)
                }
                is MessageContentParser.Segment.Code -> if (segment.lang == "mermaid") {
                    // Only a language tag of exactly "mermaid" becomes a diagram. Trailing
                    // whitespace is trimmed from the code either way.
                    MermaidDiagram(segment.code.trimEnd(), uiLang)
                } else {
                    // The horizontal scroll gives the text unbounded width, so long code lines
                    // scroll instead of wrapping.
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
                }
                is MessageContentParser.Segment.Table -> Column(Modifier.padding(vertical = 4.dp).horizontalScroll(rememberScrollState())) {
                    (listOf(segment.data.headers) + segment.data.rows).forEachIndexed { row, cells ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The headers are prepended as row 0, which is the only row drawn
                            // semibold. Alignment is looked up by column index; with three
                            // alignments, a fourth column gets null and uses the default
                            // alignment.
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
                is MessageContentParser.Segment.Image -> ReplyImage(segment.url, segment.alt.ifBlank { segment.url })
            }
        }
        // Drawn after every segment, and only when the base64 string is non-empty.
        msg.generatedImageBase64?.takeIf { it.isNotEmpty() }?.let { GeneratedImage(it, uiLang) }
    }
}

/**
 * Created once at file level and shared by every ReplyImage.
 */
private val imageClient = OkHttpClient()

/** An image a reply names, loaded from its URL off the main thread; [alt] stands in while it loads or if it fails. */
@Composable
private fun ReplyImage(url: String, alt: String) {
    // Keyed on url, so a new URL restarts the load. The initial null means the alt text shows
    // until a bitmap arrives.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        value = withContext(Dispatchers.IO) {
            // An invalid URL, a network error or a decode failure all end here as null, which
            // shows the alt text.
            runCatching {
                // use closes the response. The body is decoded only when the response is
                // successful, and decodeByteArray returns null for bytes that are not an image.
                FirebasePerfOkHttpClient.execute(imageClient.newCall(Request.Builder().url(url).build())).use { response ->
                    response.body?.bytes()?.takeIf { response.isSuccessful }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.asImageBitmap()
                }
            }.getOrNull()
        }
    }
    bitmap?.let { Image(it, contentDescription = alt, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) }
        ?: Text(alt, color = BrandPalette.textSecondary, textDecoration = TextDecoration.Underline)
}

/** A Mermaid diagram drawn in a WebView, with save, copy and share. */
@Composable
private fun MermaidDiagram(code: String, uiLang: String) {
    val context = LocalContext.current
    val webView = remember { mutableStateOf<WebView?>(null) }
    // The same WebView holder goes to the factory and to the actions row. The factory is rebuilt
    // only when the code changes.
    val factory = remember(code) { MermaidWebViewFactory(mermaidHtml(code), webView) }
    // Fixed at 240dp high whatever the diagram's size.
    AndroidView(factory = factory, modifier = Modifier.fillMaxWidth().height(240.dp))
    // The call returns a function that is invoked at once with (). It is given the context, the
    // WebView holder, the clipboard service and the diagram source.
    MermaidActionsRow(context, webView, uiLang, context.getSystemService(ClipboardManager::class.java), code)()
}

/** An image the reply made, with a button that saves it to the photo library. */
@Composable
private fun GeneratedImage(base64: String, uiLang: String) {
    val context = LocalContext.current
    // If the Base64 decode throws, the result is null and return skips the image and the save
    // button alike.
    val bytes = remember(base64) { runCatching { Base64.decode(base64, Base64.DEFAULT) }.getOrNull() } ?: return
    // Null when the bytes are not a decodable image. In that case only the save button shows,
    // still holding the decoded bytes.
    val bitmap = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
    bitmap?.let { Image(it, contentDescription = null, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) }
    // Saving uses the raw decoded bytes, not the bitmap.
    TextButton(onClick = SaveImageAction(context, bytes)) { Text(L10n.t("save_to_photos", uiLang)) }
}
