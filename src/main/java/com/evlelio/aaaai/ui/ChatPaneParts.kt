/*
 * Chat-pane pieces: the annotation side panel, the panel that creates an annotation, the
 * composer's "+" menu items and the device tools dialog. Both annotation panels share one
 * MutableState list that spans every chat. The side panel filters it by chatId, and the create
 * panel appends to it. Each panel closes by clearing a Boolean state owned by its caller. The menu
 * reads the view model's flows for its checkmarks and calls its toggles. The tools dialog reads
 * tools from the application's MCP device service.
 */
package com.evlelio.aaaai.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.AAAAIApplication
import com.evlelio.aaaai.data.mcp.ProductSurfaceChatBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The annotation panel at the right edge: the open chat's annotations, each with remove, and copy all. */
@Composable
internal fun AnnotatorPanel(annotations: MutableState<List<ChatAnnotation>>, chatId: Int, showAnnotator: MutableState<Boolean>, uiLang: String) {
    val context = LocalContext.current
    Column(
        Modifier
            .width(280.dp)
            .fillMaxHeight()
            .background(BrandPalette.surfaceRaised)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row {
            // The copy action gets the whole shared list and the chat id, not the filtered items
            // shown below.
            TextButton(onClick = CopyAnnotationsAction(context, annotations, chatId)) { Text(L10n.t("copy", uiLang)) }
            TextButton(onClick = HideAnnotatorAction(showAnnotator)) { Text(L10n.t("close", uiLang)) }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only this chat's annotations are listed. Items are keyed by id, so removing one
            // keeps the others' item state, and ids must be unique within the list.
            items(annotations.value.filter { it.chatId == chatId }, key = { it.id }) { annotation ->
                Column {
                    Text("${annotation.type.name}: ${annotation.annotationText}", color = BrandPalette.paper, style = MaterialTheme.typography.bodySmall)
                    // The quoted selection is cut to 80 characters, so a 200-character selection
                    // shows only its first 80.
                    Text(annotation.selectedText.take(80), color = BrandPalette.textTertiary, style = MaterialTheme.typography.bodySmall)
                    // The remove action is built on each tap from the shared state and called with
                    // this annotation's id.
                    TextButton(onClick = { RemoveAnnotationAction(annotations)(annotation.id) }) { RemoveLabel(uiLang) }
                }
            }
        }
    }
}

/** Asks for the annotation's kind and text for the long-pressed message, below the messages. */
@Composable
internal fun CreateAnnotationPanel(
    chatId: Int,
    messageIndex: Int,
    selectedText: String,
    annotations: MutableState<List<ChatAnnotation>>,
    showCreateAnnotation: MutableState<Boolean>,
    uiLang: String
) {
    // The kind and text live only while this panel is composed. They start as COMMENT and empty
    // each time the panel opens.
    var type by remember { mutableStateOf(AnnotationType.COMMENT) }
    var text by remember { mutableStateOf("") }
    Column(
        Modifier
            .fillMaxWidth()
            .background(BrandPalette.surfaceRaised)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The preview is cut to 120 characters.
        Text(selectedText.take(120), color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // There is one chip per AnnotationType entry, labelled with the lower-cased enum name,
            // and exactly one chip is selected.
            AnnotationType.entries.forEach { option ->
                FilterChip(selected = type == option, onClick = { type = option }, label = { Text(option.name.lowercase()) })
            }
        }
        // The fixed content description identifies this field in the semantics tree, since the
        // field has no visible label.
        BasicTextField(
            value = text,
            onValueChange = { text = it },
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = BrandPalette.paper),
            modifier = Modifier
                .fillMaxWidth()
                .background(BrandPalette.mist, BrandPalette.smallShape)
                .semantics { contentDescription = "annotation.input" }
                .padding(10.dp)
        )
        Row {
            TextButton(onClick = { showCreateAnnotation.value = false }) { CancelLabel(uiLang) }
            // Saving builds a new list with the annotation appended, so the state sees a changed
            // value. The text is stored as typed, including an empty one.
            TextButton(onClick = {
                annotations.value = annotations.value + ChatAnnotation(
                    chatId = chatId, messageIndex = messageIndex, type = type, selectedText = selectedText, annotationText = text
                )
                showCreateAnnotation.value = false
            }) { Text(L10n.t("save", uiLang)) }
        }
    }
}

/** The composer's "+" menu: files, camera, the answer toggles and the device tools. */
@Composable
internal fun ComposerMenuItems(
    viewModel: MainViewModel,
    uiLang: String,
    extendedThinking: MutableState<Boolean>,
    onPickFile: () -> Unit,
    onCamera: () -> Unit,
    onDeviceTools: () -> Unit
) {
    // Both flows are collected, so the checkmarks follow the view model's current values each time
    // the menu recomposes.
    val humanLike by viewModel.humanLikeMode.collectAsState()
    val offline by viewModel.offlineManager.isOfflineMode.collectAsState()
    DropdownMenuItem(text = { Text(L10n.t("attach_files", uiLang)) }, onClick = onPickFile)
    DropdownMenuItem(text = { Text(L10n.t("camera", uiLang)) }, onClick = onCamera)
    DropdownMenuItem(
        text = { ExtendedThinkingLabel(uiLang) },
        onClick = ToggleExtendedThinking(extendedThinking),
        trailingIcon = { ExtendedThinkingCheck(extendedThinking) }
    )
    // The tap sends the opposite of the collected value, and the label gets " ✓" while the mode is
    // on.
    DropdownMenuItem(
        text = { Text(L10n.t("human_like_mode", uiLang) + if (humanLike) " ✓" else "") },
        onClick = { HumanLikeModeToggle(viewModel)(!humanLike) }
    )
    DropdownMenuItem(
        text = { Text(L10n.t("offline_mode", uiLang) + if (offline) " ✓" else "") },
        onClick = { OfflineModeToggle(viewModel)(!offline) }
    )
    DropdownMenuItem(text = { Text(L10n.t("device_tools", uiLang)) }, onClick = onDeviceTools)
}

/** The device's tools (the MCP host's product surfaces): use one in the composer, or run it. */
@Composable
internal fun DeviceToolsDialog(context: Context, scope: CoroutineScope, uiLang: String, onDismiss: () -> Unit) {
    // The application context must be an AAAAIApplication, or this cast throws.
    val host = (context.applicationContext as AAAAIApplication).mcpDeviceService
    val tools by host.tools.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(L10n.t("device_tools", uiLang)) },
        text = {
            LazyColumn(Modifier.heightIn(max = 420.dp)) {
                // Tools are keyed by id and follow the host's tools flow while the dialog is open.
                items(tools, key = { it.id }) { tool ->
                    Row {
                        Text(tool.title, Modifier.weight(1f).padding(vertical = 12.dp), style = MaterialTheme.typography.bodySmall)
                        // Open puts the tool's title and route into the composer through the
                        // bridge, then closes the dialog.
                        TextButton(onClick = { ProductSurfaceChatBridge.prefillComposer(tool.title, tool.route); onDismiss() }) { Text(L10n.t("open", uiLang)) }
                        // Run starts the call in the caller's scope and closes at once without
                        // waiting. runCatching drops both the result and any failure. The button
                        // label is picked inline: Russian for "ru", English otherwise.
                        TextButton(onClick = {
                            scope.launch { runCatching { host.call(tool.id) } }
                            onDismiss()
                        }) { Text(if (uiLang == "ru") "Запустить" else "Run") }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(L10n.t("close", uiLang)) } }
    )
}
