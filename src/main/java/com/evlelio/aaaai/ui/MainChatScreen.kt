/*
 * Lays out the app's main screen: the root composable collects the view model's flows into state,
 * builds the overflow menu, and keeps one boolean flag per screen or sheet. It then picks a layout
 * by width: a fixed sidebar pane beside the chat on wide windows, or a modal drawer around the
 * chat on narrow ones. ChatPane draws the header, the open chat's messages (or StartPane when
 * there are none), the pending attachments and the Composer, and sends the draft through the view
 * model. The screens and sheets are emitted after the layout, each while its flag is true, and
 * each one's close lambda clears its own flag. A push route of "cards" swaps the whole screen for
 * the cards screen until it goes back.
 */
package com.evlelio.aaaai.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.content.FileProvider
import com.evlelio.aaaai.data.mcp.ProductSurfaceChatBridge
import java.io.File
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.AppearanceStore
import com.evlelio.aaaai.data.ChatRunMode
import com.evlelio.aaaai.data.OfflineModeManager
import com.evlelio.aaaai.data.billing.SubscriptionStore
import com.evlelio.aaaai.util.AndroidPushRouter

/**
 * The main route's screen: the sidebar (a drawer, or a pane on a wide screen), the open chat's
 * messages or the chat list, and the composer.
 */
@Composable
fun MainChatScreen(
    viewModel: MainViewModel,
    offlineModeManager: OfflineModeManager,
    appearanceStore: AppearanceStore,
    subscriptionStore: SubscriptionStore,
    onSignOut: () -> Unit
) {
    // uiLang stays a State object rather than a delegated value, because MainChatSidebarContent
    // receives the State itself while the menu and the panes read its value.
    val uiLang = viewModel.uiLang.collectAsState()
    val access by subscriptionStore.access.collectAsState()
    // Kept while the cards screen is shown, so Back from cards opened in the settings returns there.
    val showNewSettings = remember { mutableStateOf(false) }
    // A push names the screen to open; "cards" opens the cards screen over the main screen.
    var showCards by remember { mutableStateOf(false) }
    // Each new value of the push route reruns the effect below. Only "cards" is acted on, and it
    // is consumed before the flag is raised; any other route is left for other collectors.
    val pushRoute by AndroidPushRouter.route.collectAsState()
    LaunchedEffect(pushRoute) {
        if (pushRoute == "cards") {
            AndroidPushRouter.consume()
            showCards = true
        }
    }
    // The early return skips every remember call below it, so that state is dropped while cards
    // are shown and starts fresh when the main screen comes back. This includes the drawer state
    // and the sheet flags. showNewSettings is remembered above this point, so it survives the
    // cards screen.
    if (showCards) {
        AgiCardsScreen(onBack = { showCards = false })
        return
    }
    val chats = viewModel.chats.collectAsState()
    val currentChatId = viewModel.currentChatId.collectAsState()
    val login = viewModel.login.collectAsState()
    val agentConnected = viewModel.agentConnected.collectAsState()
    val expertStatus by viewModel.expertStatus.collectAsState()
    // The same drawerState and scope are handed to the menu actions, to the sidebar content and to
    // OpenDrawerAction, so all of them act on the one drawer.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // One flag per screen or sheet. The menu entries and the sidebar callbacks set these to true,
    // and the matching block after the layout shows the screen or sheet while its flag is true.
    val showManageExpertsSheet = remember { mutableStateOf(false) }
    val showMemoriesSheet = remember { mutableStateOf(false) }
    val showWorldStateSheet = remember { mutableStateOf(false) }
    val showLiveScreen = remember { mutableStateOf(false) }
    val showNotesScreen = remember { mutableStateOf(false) }
    val showTasksScreen = remember { mutableStateOf(false) }
    val showVoiceLiveScreen = remember { mutableStateOf(false) }
    val showCollaborationScreen = remember { mutableStateOf(false) }
    val showPlatformSettingsSheet = remember { mutableStateOf(false) }
    val showExpertModelSettingsSheet = remember { mutableStateOf(false) }
    val showCreateExpertSheet = remember { mutableStateOf(false) }
    val showViewCreatedExpertsSheet = remember { mutableStateOf(false) }
    val showCognitiveHistorySheet = remember { mutableStateOf(false) }
    // The main screen's menu: each entry opens its screen or sheet.
    val menu: List<Pair<String, () -> Unit>> = listOf(
        L10n.t("notes", uiLang.value) to OpenNotesScreenAction(scope, drawerState, showNotesScreen),
        (if (uiLang.value == "ru") "Задачи" else "Tasks") to OpenTasksScreenAction(scope, drawerState, showTasksScreen),
        L10n.t("live", uiLang.value) to ShowLiveScreenAction(showLiveScreen),
        L10n.t("voice_live", uiLang.value) to ShowVoiceLiveScreenAction(showVoiceLiveScreen),
        (if (uiLang.value == "ru") "Чаты и встречи" else "Chats & meetings") to OpenCollaborationSheetAction(showCollaborationScreen),
        L10n.t("manage_experts", uiLang.value) to OpenManageExpertsSheet(scope, drawerState, showManageExpertsSheet),
        L10n.t("create_expert", uiLang.value) to OpenCreateExpertSheet(scope, drawerState, showCreateExpertSheet),
        L10n.t("view_created", uiLang.value) to OpenViewCreatedExpertsSheet(viewModel, scope, drawerState, showViewCreatedExpertsSheet),
        L10n.t("expert_model", uiLang.value) to OpenExpertModelSettingsAction(scope, drawerState, showExpertModelSettingsSheet),
        L10n.t("platform_settings", uiLang.value) to OpenPlatformSettingsSheet(scope, drawerState, showPlatformSettingsSheet),
        L10n.t("cognitive_history", uiLang.value) to OpenCognitiveHistorySheet(scope, viewModel, drawerState, showCognitiveHistorySheet),
        L10n.t("settings", uiLang.value) to MainChatNewSettingsOpen(showNewSettings),
    )

    BoxWithConstraints(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // At 840 dp or wider, the sidebar is a fixed 300 dp box and ChatPane takes the rest of the
        // row. For example, a 1000 dp window gives a 300 dp sidebar and a 700 dp chat. Below 840
        // dp, the sidebar moves into a modal drawer.
        if (maxWidth >= 840.dp) {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.width(300.dp)) {
                    // The pane's callbacks raise the same flags as the menu. For memories and
                    // world state, viewMemories or viewWorldState is called on the view model
                    // before the sheet's flag is set.
                    TabletSidebarPane(
                        chats = chats.value,
                        currentChatId = currentChatId.value,
                        tabletActiveExperts = expertStatus?.activeExperts ?: 0,
                        agentConnected = agentConnected.value,
                        uiLang = uiLang.value,
                        onManageExperts = { showManageExpertsSheet.value = true },
                        onViewMemories = { viewModel.viewMemories(); showMemoriesSheet.value = true },
                        onViewWorldState = { viewModel.viewWorldState(); showWorldStateSheet.value = true },
                        onLiveClick = { showLiveScreen.value = true },
                        onSettings = { showNewSettings.value = true },
                        tabletLogin = login,
                        viewModel = viewModel
                    )
                }
                // openDrawer is null here, so ChatPane's header has no menu button while the
                // sidebar is always visible.
                ChatPane(viewModel, subscriptionStore, uiLang.value, menu, openDrawer = null)
            }
        } else {
            // The sidebar content is built once per composition as an object. Its content is
            // invoked inside the drawer sheet, with the sheet's ColumnScope as receiver.
            val sidebar = MainChatSidebarContent(
                expertStatus?.activeExperts ?: 0, chats, currentChatId, login, agentConnected, uiLang, viewModel, scope, drawerState,
                showManageExpertsSheet, showMemoriesSheet, showWorldStateSheet, showLiveScreen, showNewSettings
            )
            ModalNavigationDrawer(
                drawerState = drawerState,
                drawerContent = { ModalDrawerSheet(drawerContainerColor = BrandPalette.ink) { sidebar.content(this) } }
            ) {
                // In the narrow layout, ChatPane gets an action that opens the drawer through the
                // shared scope, which gives its header a menu button.
                ChatPane(viewModel, subscriptionStore, uiLang.value, menu, openDrawer = OpenDrawerAction(scope, drawerState))
            }
        }
    }
    // The screens and sheets opened from the sidebar and the menu, each over the main screen.
    if (showCollaborationScreen.value) { CollaborationScreen(uiLang.value) { showCollaborationScreen.value = false } }
    // Tasks, Live (with the live sessions and a session's detail) and Voice Live.
    val videoSessionDetailSheetId = remember { mutableStateOf<Int?>(null) }
    // The session detail needs both an id and this flag. VideoSessionOpener is given both states,
    // along with the scope and the drawer.
    val showVideoSessionDetailSheet = remember { mutableStateOf(false) }
    if (showTasksScreen.value) TasksScreen(viewModel, uiLang.value) { showTasksScreen.value = false }
    if (showLiveScreen.value) {
        LiveScreen(viewModel, uiLang.value, VideoSessionOpener(viewModel, scope, videoSessionDetailSheetId, drawerState, showVideoSessionDetailSheet)) { showLiveScreen.value = false }
    }
    if (showVoiceLiveScreen.value) VoiceLiveScreen(viewModel, uiLang.value) { showVoiceLiveScreen.value = false }
    // The sheet is drawn only while the flag is true and an id is set. With a null id, nothing is
    // shown even if the flag is on.
    if (showVideoSessionDetailSheet.value) {
        videoSessionDetailSheetId.value?.let { VideoSessionDetailSheet(viewModel, it, uiLang.value) { showVideoSessionDetailSheet.value = false } }
    }
    if (showNotesScreen.value) { NotesScreen(viewModel, onBack = { showNotesScreen.value = false }) }
    val editingExpertType = remember { mutableStateOf<String?>(null) }
    // This runs once, when the screen enters composition. Expert status is refreshed only if
    // offline mode is off at that moment. The effect is not rerun when offline mode later turns
    // off.
    LaunchedEffect(Unit) { if (!offlineModeManager.isOfflineMode.value) viewModel.refreshExpertStatus() }
    if (showManageExpertsSheet.value) {
        // Choosing an expert in ManageExpertsSheet stores its type through
        // SelectEditingExpertType. EditExpertSheet then shows while that type is non-null, and
        // closing it sets the type back to null.
        ManageExpertsSheet(viewModel, uiLang.value, SelectEditingExpertType(scope, drawerState, editingExpertType)) { showManageExpertsSheet.value = false }
    }
    editingExpertType.value?.let { type -> EditExpertSheet(viewModel, type, uiLang.value) { editingExpertType.value = null } }
    if (showCreateExpertSheet.value) { CreateExpertSheet(viewModel, uiLang.value) { showCreateExpertSheet.value = false } }
    if (showViewCreatedExpertsSheet.value) { ViewCreatedExpertsSheet(viewModel, scope, uiLang.value) { showViewCreatedExpertsSheet.value = false } }
    if (showCognitiveHistorySheet.value) { CognitiveHistorySheet(viewModel, uiLang.value) { showCognitiveHistorySheet.value = false } }
    if (showMemoriesSheet.value) { MemoriesSheet(viewModel, uiLang.value) { showMemoriesSheet.value = false } }
    if (showWorldStateSheet.value) { WorldStateSheet(viewModel, uiLang.value) { showWorldStateSheet.value = false } }
    // Settings, and from its Advanced rows the tabbed settings in its place.
    val showAdvancedSettings = remember { mutableStateOf(false) }
    // While this flag is true, one of two settings screens fills the box. AgiSettingsScreen's rows
    // can raise the model and orchestration sheets, open the cards screen, or switch to
    // SettingsScreen. SettingsScreen's dismiss clears only showAdvancedSettings, which leads back
    // to AgiSettingsScreen rather than to the chat.
    if (showNewSettings.value) {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            if (showAdvancedSettings.value) {
                SettingsScreen(
                    viewModel = viewModel,
                    appearanceStore = appearanceStore,
                    onDismiss = { showAdvancedSettings.value = false },
                    onSignOut = onSignOut,
                    onExpertModel = { showExpertModelSettingsSheet.value = true },
                    onPlatform = { showPlatformSettingsSheet.value = true }
                )
            } else {
                AgiSettingsScreen(
                    onDismiss = { showNewSettings.value = false },
                    appearanceStore = appearanceStore,
                    viewModel = viewModel,
                    onModels = { showExpertModelSettingsSheet.value = true },
                    onOrchestration = { showPlatformSettingsSheet.value = true },
                    onAdvanced = { showAdvancedSettings.value = true },
                    onCards = { showCards = true },
                    onLogout = onSignOut
                )
            }
        }
    }
    // The expert-model and platform sheets, also opened from the settings, are drawn over them.
    if (showExpertModelSettingsSheet.value) { ExpertModelSettingsSheet(viewModel, scope, uiLang.value) { showExpertModelSettingsSheet.value = false } }
    // These two sheets are emitted after the settings block, so they come after it in the same
    // parent.
    if (showPlatformSettingsSheet.value) { PlatformSettingsSheet(viewModel, uiLang.value) { showPlatformSettingsSheet.value = false } }
}

/**
 * The chat column: the header, an optional trial banner, the chat area, stage and error text,
 * pending attachments, and the Composer. Every per-chat map is looked up with the open chat's id:
 * messages, streaming text, context windows and pending attachments. Switching chats therefore
 * switches all of them together.
 */
@Composable
private fun ChatPane(
    viewModel: MainViewModel,
    subscriptionStore: SubscriptionStore,
    uiLang: String,
    menu: List<Pair<String, () -> Unit>>,
    openDrawer: (() -> Unit)?
) {
    val access by subscriptionStore.access.collectAsState()
    val chatId by viewModel.currentChatId.collectAsState()
    val messagesByChatId by viewModel.messagesByChatId.collectAsState()
    val streaming by viewModel.streamingContentByChatId.collectAsState()
    val stage by viewModel.stageMessage.collectAsState()
    val sending by viewModel.isSending.collectAsState()
    val error by viewModel._error.collectAsState()
    val voiceInput by viewModel.voiceInputEnabled.collectAsState()
    // The draft uses rememberSaveable, so it survives a configuration change. The menu, annotation
    // and camera states below use plain remember and reset on one.
    val draft = rememberSaveable { mutableStateOf("") }
    var menuOpen by remember { mutableStateOf(false) }
    // With no chat open, or no entry for the open chat, the list is empty, and the chat area shows
    // StartPane instead.
    val messages = chatId?.let { messagesByChatId[it] }.orEmpty()
    val listState = rememberLazyListState()
    // This is keyed on the message count. It scrolls to the last index when a message is added or
    // removed, but not when only the streaming text changes.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) scrollToMessage(listState, messages.size - 1) }
    val contextWindows by viewModel.contextWindowByChatId.collectAsState()
    val pending by viewModel.pendingAttachments.collectAsState()
    val prefill by ProductSurfaceChatBridge.prefill.collectAsState()
    // A non-empty prefill replaces the whole draft with what consumePrefill returns. An empty
    // prefill leaves the draft alone.
    LaunchedEffect(prefill) { if (prefill.isNotEmpty()) draft.value = ProductSurfaceChatBridge.consumePrefill() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val extendedThinking = remember { mutableStateOf(false) }
    val showPlusMenu = remember { mutableStateOf(false) }
    var showDeviceTools by remember { mutableStateOf(false) }
    val annotations = remember { mutableStateOf(emptyList<ChatAnnotation>()) }
    val showAnnotator = remember { mutableStateOf(false) }
    val annotationSelectedText = remember { mutableStateOf<String?>(null) }
    val annotationMessageIndex = remember { mutableStateOf<Int?>(null) }
    val showCreateAnnotation = remember { mutableStateOf(false) }
    val photoFileForCamera = remember { mutableStateOf<File?>(null) }
    // A null uri, from a cancelled pick, does nothing. Otherwise the file is attached in a
    // coroutine, using the chat id the picker callback reads.
    val fileLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { scope.launch { attachPickedFile(chatId, viewModel, context, uiLang, it) } }
    }
    // The camera writes into the file created in onCamera. That file is attached only when the
    // capture reports success and the file is still set.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val file = photoFileForCamera.value
        if (taken && file != null) scope.launch { attachCameraPhoto(chatId, viewModel, context, uiLang, photoFileForCamera, file) }
    }

    // systemBarsPadding and imePadding keep the header clear of the status bar and the composer
    // above the keyboard.
    Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            openDrawer?.let { AgiCircleButton(Icons.Default.Menu, L10n.t("menu", uiLang), it) }
            BrandWordmark(Modifier.padding(horizontal = 12.dp), showAI = true)
            Spacer(Modifier.weight(1f))
            // How much of the model's context window the open chat uses.
            lookupContextWindow(chatId, contextWindows)?.let {
                Text("${it.used}/${it.limit}", Modifier.padding(horizontal = 8.dp), color = BrandPalette.textTertiary, style = MaterialTheme.typography.labelSmall)
            }
            Box {
                AgiCircleButton(Icons.Default.MoreVert, "More", { menuOpen = true })
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item closes the dropdown before running its action, so a screen that
                    // opens does not leave the menu expanded.
                    menu.forEach { (label, open) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { menuOpen = false; open() })
                    }
                }
            }
        }
        // A running trial shows how many days are left.
        access?.takeIf { it.subscriptionStatus == "trial" }?.daysLeft?.let { days ->
            Text(
                String.format(L10n.t("subscription_reminder_banner", uiLang), days),
                modifier = Modifier.fillMaxWidth().background(BrandPalette.surfaceRaised).padding(12.dp),
                color = BrandPalette.paper,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Two pointer handlers sit on the chat area. Taps go to detectChatAreaTaps with the focus
        // manager, and a swipe runs ToggleAnnotatorAction. Both are keyed on Unit, so they are
        // installed once and kept across recompositions.
        Box(
            Modifier
                .weight(1f)
                .pointerInput(Unit) { detectChatAreaTaps(focusManager) {} }
                .pointerInput(Unit) { detectAnnotatorSwipe(ToggleAnnotatorAction(showAnnotator)) }
        ) {
            if (messages.isEmpty()) {
                // The chat list shows only when no chat is open. An open chat with no messages
                // gets just the run modes and starter prompts. A tapped prompt replaces the draft;
                // it does not send it.
                StartPane(viewModel, uiLang, showChatList = chatId == null, onPrompt = { draft.value = it })
            } else {
                // One long-press action is shared by every message item. It is given the states
                // that the create-annotation panel below reads.
                val onLongPress = CreateAnnotationAction(annotationSelectedText, annotationMessageIndex, showCreateAnnotation)
                LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    // Items are keyed by message id, so they keep their state when messages shift.
                    // Every item gets the open chat's streaming text, or an empty string when
                    // there is none.
                    items(messages.size, key = { messages[it].id }) { index ->
                        ChatMessageItem(index, messages, onLongPress, uiLang, streaming[chatId] ?: "")
                    }
                }
            }
            if (showAnnotator.value) {
                // The annotator panel is aligned to the right edge and the create panel to the
                // bottom, both over the messages. When no chat is open, 0 is passed as the chat
                // id.
                Box(Modifier.align(Alignment.CenterEnd)) { AnnotatorPanel(annotations, chatId ?: 0, showAnnotator, uiLang) }
            }
            if (showCreateAnnotation.value) {
                Box(Modifier.align(Alignment.BottomCenter)) {
                    CreateAnnotationPanel(
                        chatId ?: 0, annotationMessageIndex.value ?: 0, annotationSelectedText.value.orEmpty(),
                        annotations, showCreateAnnotation, uiLang
                    )
                }
            }
        }
        // The view model's stage text, shown while it is non-null.
        stage?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodySmall) }
        // The last failed call's error, until dismissed.
        error?.let { ErrorBanner(it, L10n.t("ok", uiLang), viewModel::clearError) }
        // One chip per pending attachment of the open chat. An attachment still uploading gets a
        // trailing ellipsis. The row is skipped when the list is missing or empty.
        chatId?.let { pending[it] }?.takeIf { it.isNotEmpty() }?.let { list ->
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                list.forEach { attachment ->
                    Text(
                        attachment.fileName + if (attachment.isUploading) " …" else "",
                        Modifier.background(BrandPalette.surfaceRaised, BrandPalette.smallShape).padding(horizontal = 10.dp, vertical = 6.dp),
                        color = BrandPalette.paper,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
        // Send is disabled while isSending is true. On send, the draft and the extended-thinking
        // toggle go to sendMessage, and the draft is cleared as soon as that call returns.
        Composer(draft, uiLang, enabled = !sending, voiceInput = voiceInput, plusMenu = {
            Box {
                AgiCircleButton(Icons.Default.Add, L10n.t("attach_files", uiLang), { showPlusMenu.value = true })
                DropdownMenu(expanded = showPlusMenu.value, onDismissRequest = { showPlusMenu.value = false }) {
                    ComposerMenuItems(
                        viewModel, uiLang, extendedThinking,
                        onPickFile = FilePickerMenuAction(fileLauncher, showPlusMenu),
                        onCamera = {
                            showPlusMenu.value = false
                            val file = File(context.cacheDir, "camera-${System.currentTimeMillis()}.jpg").also { photoFileForCamera.value = it }
                            cameraLauncher.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
                        },
                        onDeviceTools = { showPlusMenu.value = false; showDeviceTools = true }
                    )
                }
            }
        }) {
            viewModel.sendMessage(draft.value, extendedThinking.value)
            draft.value = ""
        }
    }
    // The device tools dialog is drawn after the column and is dismissed by clearing its flag.
    if (showDeviceTools) DeviceToolsDialog(context, scope, uiLang) { showDeviceTools = false }
}

/** A new or unopened chat: the run modes with their starter prompts, and the chat list. */
@Composable
private fun StartPane(viewModel: MainViewModel, uiLang: String, showChatList: Boolean, onPrompt: (String) -> Unit) {
    val mode by viewModel.runMode.collectAsState()
    val chats by viewModel.chats.collectAsState()
    val currentChatId by viewModel.currentChatId.collectAsState()
    val query = remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Text(L10n.t("start_new_chat", uiLang), color = BrandPalette.textSecondary, style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip writes the chosen mode straight into the view model's runMode flow. The
                // collected mode then recomposes this pane with that mode's hint and prompts.
                ChatRunMode.entries.forEach { option ->
                    FilterChip(selected = mode == option, onClick = { viewModel.runMode.value = option }, label = { Text(option.label(uiLang)) })
                }
            }
            Text(mode.hint(uiLang), color = BrandPalette.textTertiary, style = MaterialTheme.typography.bodySmall)
        }
        // Each starter prompt is its own list item, paired with a caption. A tap hands the prompt
        // text to onPrompt.
        mode.prompts(uiLang).forEach { (prompt, caption) ->
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(BrandPalette.surfaceRaised, BrandPalette.smallShape)
                        .clickable { onPrompt(prompt) }
                        .padding(12.dp)
                ) {
                    Text(prompt, color = BrandPalette.paper, style = MaterialTheme.typography.bodyMedium)
                    Text(caption, color = BrandPalette.textTertiary, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        if (showChatList) {
            // Chat rows are keyed by ChatSessionIdKey and built by ChatItemContent, and tapping a
            // row goes through LoadChatClick. With no chats at all, a placeholder item is shown
            // instead, using the query state remembered here.
            val rows = ChatItemContent(chats, currentChatId, LoadChatClick(viewModel), viewModel, uiLang)
            items(chats.size, key = { ChatSessionIdKey(chats[it]) }) { index -> rows(this, index) }
            if (chats.isEmpty()) item { EmptyChatsPlaceholder(uiLang, query)(this) }
        }
    }
}

/**
 * The input row holds the plusMenu slot, the text field, a microphone when voice input is on, and
 * Send. Send is enabled only when enabled is true and the draft has a non-whitespace character, so
 * a draft of only spaces cannot be sent.
 */
@Composable
private fun Composer(draft: MutableState<String>, uiLang: String, enabled: Boolean, voiceInput: Boolean, plusMenu: @Composable () -> Unit, onSend: () -> Unit) {
    // The microphone button writes errors into voiceError. The error is shown above the row while
    // it is non-empty.
    val voiceError = remember { mutableStateOf("") }
    if (voiceError.value.isNotEmpty()) {
        Text(voiceError.value, Modifier.padding(horizontal = 16.dp), color = BrandPalette.danger, style = MaterialTheme.typography.bodySmall)
    }
    Row(
        Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        plusMenu()
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 44.dp)
                .background(BrandPalette.surfaceRaised, BrandPalette.smallShape)
                .semantics { contentDescription = "chat.input" }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // The placeholder is drawn under the text field only while the draft is empty, and
            // disappears with the first character.
            if (draft.value.isEmpty()) Text(L10n.t("chat", uiLang), color = BrandPalette.textTertiary)
            BasicTextField(
                value = draft.value,
                onValueChange = { draft.value = it },
                textStyle = MaterialTheme.typography.bodyLarge.copy(color = BrandPalette.paper),
                cursorBrush = SolidColor(BrandPalette.paper),
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (voiceInput) ComposerMicButton(draft, uiLang, voiceError)
        AgiCircleButton(
            Icons.AutoMirrored.Filled.Send,
            "Send",
            onSend,
            kind = AgiButtonKind.Primary,
            enabled = enabled && draft.value.isNotBlank()
        )
    }
}
