/*
 * Holds the state behind the chat, experts, settings, notes, live-session and task screens as
 * read-only StateFlows, each backed by a private or internal MutableStateFlow. Methods launch in
 * viewModelScope and reach the server through one ApiClient. Most loaders wrap their call in
 * runCatching, so a failed call or an empty body keeps the previous value; the chat, note and
 * attachment paths also report failures through the shared error flow. Messages, context windows
 * and pending attachments are maps keyed by chat id, with -1 kept for the single on-device chat
 * used in offline mode. boot should run after each sign-in, and signOut empties the chat state.
 */
package com.evlelio.aaaai.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evlelio.aaaai.AAAAIApplication
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.ChatRunMode
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.api.ApiClient
import com.evlelio.aaaai.data.api.ApiService
import com.evlelio.aaaai.data.api.ChatMessage
import com.evlelio.aaaai.data.api.ChatSession
import com.evlelio.aaaai.data.api.ChatUpdateRequest
import com.evlelio.aaaai.data.api.CognitiveDecisionItem
import com.evlelio.aaaai.data.api.CognitiveScalingStatus
import com.evlelio.aaaai.data.api.ContextWindow
import com.evlelio.aaaai.data.api.DynamicExpertDetail
import com.evlelio.aaaai.data.api.DynamicExpertsStatus
import com.evlelio.aaaai.data.api.ExpertModelSettings
import com.evlelio.aaaai.data.api.ExpertOverride
import com.evlelio.aaaai.data.api.ExpertStatus
import com.evlelio.aaaai.data.api.ExpertStatusResponse
import com.evlelio.aaaai.data.api.MemoryItem
import com.evlelio.aaaai.data.api.Note
import com.evlelio.aaaai.data.api.PlatformSettings
import com.evlelio.aaaai.data.api.ProvidersResponse
import com.evlelio.aaaai.data.api.StreamEvent
import com.evlelio.aaaai.data.api.SystemStatusResponse
import com.evlelio.aaaai.data.api.VideoSessionDetailResponse
import com.evlelio.aaaai.data.api.VideoSession
import com.evlelio.aaaai.data.api.TaskIssue
import com.evlelio.aaaai.data.api.TaskExecution
import android.media.MediaPlayer
import android.speech.SpeechRecognizer
import android.util.Base64
import com.evlelio.aaaai.data.api.ApiKeysResponse
import com.evlelio.aaaai.data.api.OllamaSettingItem
import com.evlelio.aaaai.data.api.SystemAgentSettings
import com.evlelio.aaaai.data.api.SystemAgentStatusResponse
import com.evlelio.aaaai.data.api.TTSVoiceItem
import com.evlelio.aaaai.data.api.UIPreferencesResponse
import com.evlelio.aaaai.data.api.VideoAgentSettings
import com.evlelio.aaaai.data.api.VoiceSettings
import com.evlelio.aaaai.data.offline.OfflineModelSelection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Job
import com.evlelio.aaaai.data.offline.LocalModelService
import com.evlelio.aaaai.data.offline.OfflineChatPersistence
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.evlelio.aaaai.util.ChatInputSanitizer
import com.evlelio.aaaai.util.ResponseNotificationHelper
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * The app's screen state. The stores are AAAAIApplication's; the API client sends the session's
 * current login with every call.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast assumes the manifest's Application class is AAAAIApplication; any other class makes
     * construction throw ClassCastException.
     */
    private val app = application as AAAAIApplication
    val sessionStore: SessionStore = app.sessionStore
    internal val offlineManager = app.offlineModeManager
    internal val subscriptionStore = app.subscriptionStore
    /**
     * The client gets this view model through LoginForApiProvider, so the provider is bound to
     * this instance rather than to a fixed login.
     */
    internal val api = ApiClient(AppConfig.baseUrl, LoginForApiProvider(this))

    /**
     * Private preferences file that holds the UI language and the voice-input flag across
     * launches.
     */
    private val prefs = application.getSharedPreferences("ui", Context.MODE_PRIVATE)

    /**
     * Starts from the stored language, or "en" when none was ever saved; setUiLang and
     * readUIPreferences(apply = true) change it later.
     */
    internal val _uiLang = MutableStateFlow(prefs.getString(KEY_UI_LANG, null) ?: "en")
    /** Screens may also write it directly for an immediate switch. */
    val uiLang: MutableStateFlow<String> get() = _uiLang

    /**
     * Exposes the session store's own flow, so sign-in and sign-out show up here without any
     * copying.
     */
    val login: StateFlow<String> = sessionStore.login

    /**
     * Last failure message for the UI; it is null when there is nothing to show, and clearError
     * resets it.
     */
    internal val _error = MutableStateFlow<String?>(null)

    /**
     * The flow is set before the preference is written, and apply() writes in the background, so
     * screens switch language at once.
     */
    fun setUiLang(lang: String) {
        _uiLang.value = lang
        prefs.edit().putString(KEY_UI_LANG, lang).apply()
    }

    /**
     * Clears both this view model's error and the session store's, so one dismiss covers sign-in
     * errors too.
     */
    fun clearError() {
        _error.value = null
        sessionStore.clearError()
    }

    // ── Chat ──────────────────────────────────────────────────────────────────
    internal val _isLoading = MutableStateFlow(false)
    /**
     * True while a chat-list load shows a spinner, as asked for through refreshChats(showLoading =
     * true).
     */
    val isLoading: StateFlow<Boolean> = _isLoading
    internal val _chats = MutableStateFlow<List<ChatSession>>(emptyList())
    val chats: StateFlow<List<ChatSession>> = _chats
    /** The open chat; -1 is the offline chat, null none. */
    internal val _currentChatId = MutableStateFlow<Int?>(null)
    val currentChatId: StateFlow<Int?> = _currentChatId
    /**
     * Each change builds a new map with one chat's list replaced, so collectors always see a new
     * value and never a map changed in place.
     */
    internal val _messagesByChatId = MutableStateFlow<Map<Int, List<ChatMessage>>>(emptyMap())
    val messagesByChatId: StateFlow<Map<Int, List<ChatMessage>>> = _messagesByChatId
    /**
     * Partial reply text per chat. Nothing in this class writes it; it is internal, so other code
     * in the module can.
     */
    internal val _streamingContentByChatId = MutableStateFlow<Map<Int, String>>(emptyMap())
    val streamingContentByChatId: StateFlow<Map<Int, String>> = _streamingContentByChatId
    internal val _contextWindowByChatId = MutableStateFlow<Map<Int, ContextWindow>>(emptyMap())
    val contextWindowByChatId: StateFlow<Map<Int, ContextWindow>> = _contextWindowByChatId
    internal val _stageMessage = MutableStateFlow<String?>(null)
    val stageMessage: StateFlow<String?> = _stageMessage
    /**
     * Set before the send coroutine starts and cleared after it ends, so a second send during a
     * reply is dropped rather than queued.
     */
    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending
    /**
     * Set once per online boot from the system agent status; a missing body or field counts as not
     * connected.
     */
    private val _agentConnected = MutableStateFlow(false)
    val agentConnected: StateFlow<Boolean> = _agentConnected
    /** The run mode a new chat starts in. */
    val runMode = MutableStateFlow(ChatRunMode.CHAT)
    /**
     * On-device storage for the one offline chat (id -1); sendOffline saves to it and
     * loadOfflineChatIfNeeded reads it.
     */
    private val offlineChat = OfflineChatPersistence(application)

    /**
     * Filled by viewMemories; a failed call leaves the last list in place.
     */
    private val _memories = MutableStateFlow<List<MemoryItem>>(emptyList())
    val memories: StateFlow<List<MemoryItem>> = _memories
    private val _worldState = MutableStateFlow<SystemStatusResponse?>(null)
    val worldState: StateFlow<SystemStatusResponse?> = _worldState

    /** Runs after every sign-in: access depends on the signed-in login, and so do the chats. */
    fun boot() {
        subscriptionStore.refresh()
        viewModelScope.launch {
            if (offlineManager.isOfflineMode.value) {
                loadOfflineChatIfNeeded()
            } else {
                refreshChats(showLoading = true)
                // Its own runCatching, so a failed status call does not stop the preference read
                // below it.
                runCatching { _agentConnected.value = api.service.getSystemAgentStatus().body()?.connected == true }
                // apply = true is passed only here, so the server's saved language and appearance
                // replace local choices only at boot.
                runCatching { readUIPreferences(apply = true) }
            }
        }
    }

    fun signOut() {
        // The session store signs out first, so the subscription refresh below sees the signed-out
        // state.
        sessionStore.signOut()
        subscriptionStore.refresh()
        // Only the chat flows are emptied here; notes, settings and expert state keep their values
        // until their screens reload them.
        _chats.value = emptyList()
        _currentChatId.value = null
        _messagesByChatId.value = emptyMap()
    }

    /**
     * Passes the open chat id to each chat's test, so the same list can filter differently
     * depending on which chat is open.
     */
    internal fun applySidebarFilter(chats: List<ChatSession>): List<ChatSession> =
        chats.filter { it.shouldAppearInSidebar(_currentChatId.value) }

    /** In offline mode, puts the stored offline chat (id -1) at the top of the list. */
    internal fun loadOfflineChatIfNeeded() {
        // Offline only, and nothing happens when no offline chat was stored.
        if (!offlineManager.isOfflineMode.value) return
        val stored = offlineChat.load() ?: return
        // The sidebar entry's message count comes from the stored messages, not from whatever is
        // in memory.
        val session = ChatSession(OFFLINE_CHAT_ID, stored.title, stored.firstMessage, messageCount = stored.messages.size)
        // Drops any earlier -1 entry before putting the new one first, so repeated calls never
        // list the offline chat twice.
        _chats.update { listOf(session) + it.filter { chat -> chat.id != OFFLINE_CHAT_ID } }
        // Stored messages are loaded only when none are in memory, because after sendOffline the
        // in-memory list is at least as new as the stored one.
        if (_messagesByChatId.value[OFFLINE_CHAT_ID] == null) {
            _messagesByChatId.update { it + (OFFLINE_CHAT_ID to offlineChat.toChatMessages(stored)) }
        }
    }

    fun loadChat(chatId: Int) {
        // The id is set before the fetch so the screen switches at once; an offline id returns
        // here because its messages are already in memory.
        _currentChatId.value = chatId
        if (chatId == OFFLINE_CHAT_ID) return
        viewModelScope.launch {
            runCatching {
                // A response with no body ends the load quietly and keeps any messages already
                // cached for this chat.
                val body = api.service.getChat(chatId).body() ?: return@launch
                _messagesByChatId.update { it + (chatId to body.messages) }
                // The context window is kept only when the server sends one, so an older value is
                // not cleared by a reply without it.
                body.contextWindow?.let { cw -> _contextWindowByChatId.update { it + (chatId to cw) } }
                // fromApi maps the server's chat_mode string back to a ChatRunMode.
                runMode.value = ChatRunMode.fromApi(body.chatMode)
            }.onFailure { _error.value = it.message }
        }
    }

    /** Starts a chat in the chosen run mode; offline, the one offline chat starts over. */
    fun createNewChat() {
        // Offline there is only one chat, so a new chat means wiping its storage, selecting -1 and
        // removing its list entry until the next reply saves it again.
        if (offlineManager.isOfflineMode.value) {
            offlineChat.clear()
            _currentChatId.value = OFFLINE_CHAT_ID
            _messagesByChatId.update { it - OFFLINE_CHAT_ID }
            _chats.update { it.filter { chat -> chat.id != OFFLINE_CHAT_ID } }
            return
        }
        viewModelScope.launch {
            runCatching {
                // No chat id in the body ends the coroutine without an error message.
                val chatId = api.service.createChat(mapOf("title" to "New chat", "chat_mode" to runMode.value.apiValue)).body()?.chatId
                    ?: return@launch
                // An empty list is seeded here so that the first send finds no earlier messages
                // and sets the chat's title from its text.
                _messagesByChatId.update { it + (chatId to emptyList()) }
                _currentChatId.value = chatId
                refreshChats(showLoading = false)
            }.onFailure { _error.value = it.message }
        }
    }

    fun deleteChat(chatId: Int) {
        // Local state is removed before the server call, so the chat leaves the screen even if the
        // delete later fails.
        if (_currentChatId.value == chatId) _currentChatId.value = null
        _messagesByChatId.update { it - chatId }
        _chats.update { it.filter { chat -> chat.id != chatId } }
        // The offline chat exists only on the device, so clearing its storage is all that is
        // needed; it returns Unit.
        if (chatId == OFFLINE_CHAT_ID) return offlineChat.clear()
        viewModelScope.launch {
            // The delete's result and errors are ignored; the list reload runs either way.
            runCatching { api.service.deleteChat(chatId) }
            refreshChats(showLoading = false)
        }
    }

    /** Sends the composer's text; a text that the sanitizer leaves empty is not sent. */
    fun sendMessage(text: String, extendedThinking: Boolean = false) {
        // Sanitized and trimmed first, so text of only spaces or only characters the sanitizer
        // drops is never sent.
        val clean = ChatInputSanitizer.sanitize(text).trim()
        if (clean.isEmpty() || _isSending.value) return
        _isSending.value = true
        viewModelScope.launch {
            // Exceptions from either path land in one handler, which also counts an API failure
            // with the offline manager, even for an offline send.
            try {
                if (offlineManager.isOfflineMode.value) sendOffline(clean) else sendOnline(clean, extendedThinking)
            } catch (e: Exception) {
                _error.value = e.message
                SurfaceTelemetry.recordError(e.message, "chat_send")
                offlineManager.recordApiFailure()
            }
            // The stage text and the sending flag are reset after success and after a caught
            // failure alike, so the composer unlocks either way.
            _stageMessage.value = null
            _isSending.value = false
        }
    }

    private suspend fun sendOnline(text: String, extendedThinking: Boolean) {
        // With no open chat one is created first, titled with the first 40 characters of the text;
        // a body with no id throws with the HTTP code, for example "Chat not created (500)".
        val chatId = _currentChatId.value ?: run {
            val created = api.service.createChat(mapOf("title" to text.take(40), "chat_mode" to runMode.value.apiValue))
            created.body()?.chatId ?: throw IllegalStateException("Chat not created (${created.code()})")
        }
        _currentChatId.value = chatId
        // Read before the user message is appended, so an empty list means this is the chat's
        // first message.
        val earlier = _messagesByChatId.value[chatId].orEmpty()
        // Shown locally at once, with a millisecond id, before the server has saved it.
        appendMessage(chatId, ChatMessage("user-${System.currentTimeMillis()}", "user", text))
        // First message only: the title becomes the first 40 characters and the full text is kept
        // as the first message.
        if (earlier.isEmpty()) {
            api.service.updateChatTitle(chatId, ChatUpdateRequest(title = text.take(40), firstMessage = text, chatMode = runMode.value.apiValue))
        }
        api.service.saveUserMessage(chatId, mapOf("role" to "user", "content" to text))
        SurfaceTelemetry.recordChatTurn("user", null, null, text.length)
        // Only attachments whose upload returned an id are sent; ones still uploading or failed
        // are dropped when the chat's pending list is cleared below.
        val attachments = _pendingAttachments.value[chatId].orEmpty().mapNotNull { it.attachmentId }
        // Cleared before the request, so the attachment chips vanish once the message is sent even
        // if the reply then fails.
        _pendingAttachments.update { it - chatId }
        // The stream request carries the mode, UI language, thinking flag and human-like mode
        // current at send time.
        val request = JSONObject()
            .put("query", text)
            .put("chat_id", chatId)
            .put("chat_mode", runMode.value.apiValue)
            .put("language", _uiLang.value)
            .put("extended_thinking", extendedThinking)
            .put("human_like_mode", humanLikeMode.value)
            .put("attachment_ids", JSONArray(attachments))
            .toString().toRequestBody("application/json".toMediaType())
        val response = api.service.queryStream(request)
        // A response with no body throws with its HTTP code, which sendMessage turns into the
        // error message.
        val body = response.body() ?: throw IllegalStateException("Reply failed (${response.code()})")
        // Holds the last stream event seen on the IO thread so it can be read once reading ends.
        val last = AtomicReference<StreamEvent?>()
        withContext(Dispatchers.IO) { readStreamEvents(body, this@MainViewModel, chatId, null, null, last) }
        // A notification is offered only when the last event carries a response;
        // notifyIfBackground decides whether the app is in the background.
        last.get()?.response?.let { ResponseNotificationHelper.notifyIfBackground(getApplication(), it, chatId) }
        // The list is reloaded after the reply so titles and counts match the server.
        refreshChats(showLoading = false)
    }

    /** Answers on the device and keeps the one offline chat, with no server call. */
    private suspend fun sendOffline(text: String) {
        _currentChatId.value = OFFLINE_CHAT_ID
        // History is taken before this turn is appended, so the generator gets the earlier turns
        // and the new text separately.
        val history = _messagesByChatId.value[OFFLINE_CHAT_ID].orEmpty()
        // Pending attachment chips and the kept attachment bytes are all cleared before
        // generating; with only one offline chat there is no other chat to keep them for.
        _pendingAttachments.update { it - OFFLINE_CHAT_ID }
        offlineAttachments.clear()
        appendMessage(OFFLINE_CHAT_ID, ChatMessage("offline-user-${System.currentTimeMillis()}", "user", text))
        // The model name is the display name of the selected LLM, or "" when the selected id
        // matches none of the available models.
        val reply = LocalModelService.generate(text, history.map { it.role to it.content }, _uiLang.value,
            OfflineModelSelection.availableLLMs.firstOrNull { it.id == offlineModelStore.selectedLLMId.value }?.displayName.orEmpty())
        appendMessage(OFFLINE_CHAT_ID, ChatMessage("offline-assistant-${System.currentTimeMillis()}", "assistant", reply))
        val messages = _messagesByChatId.value[OFFLINE_CHAT_ID].orEmpty()
        // first() cannot fail because the user message was just appended; the title is the first
        // message cut to 40 characters.
        offlineChat.save(ChatSession(OFFLINE_CHAT_ID, messages.first().content.take(40), messages.first().content), messages)
        // Rebuilds the sidebar entry from what was just saved, so the message count includes this
        // exchange.
        loadOfflineChatIfNeeded()
    }

    private fun appendMessage(chatId: Int, message: ChatMessage) {
        // update retries its read-modify-write if another coroutine changed the map in between, so
        // messages appended at the same time are not lost.
        _messagesByChatId.update { it + (chatId to it[chatId].orEmpty() + message) }
    }

    fun viewMemories() {
        // Any failure or empty body leaves the memories shown unchanged, since a missing list
        // becomes empty only when a body arrives.
        viewModelScope.launch { runCatching { _memories.value = api.service.getMemories().body()?.memories.orEmpty() } }
    }

    fun viewWorldState() {
        // A reply with no body sets the state to null; a thrown failure leaves it as it was.
        viewModelScope.launch { runCatching { _worldState.value = api.service.getStatus().body() } }
    }

    // ── Experts ──
    internal val _expertStatus = MutableStateFlow<ExpertStatus?>(null)
    val expertStatus: StateFlow<ExpertStatus?> = _expertStatus
    internal val _dynamicStatus = MutableStateFlow<DynamicExpertsStatus?>(null)
    val dynamicStatus: StateFlow<DynamicExpertsStatus?> = _dynamicStatus
    private val _dynamicExpertsList = MutableStateFlow<Map<String, DynamicExpertDetail>>(emptyMap())
    val dynamicExpertsList: StateFlow<Map<String, DynamicExpertDetail>> = _dynamicExpertsList
    internal val _expertSettings = MutableStateFlow<ExpertModelSettings?>(null)
    val expertSettings: StateFlow<ExpertModelSettings?> = _expertSettings
    private val _providers = MutableStateFlow<ProvidersResponse?>(null)
    val providers: StateFlow<ProvidersResponse?> = _providers
    private val _platformSettings = MutableStateFlow<PlatformSettings?>(null)
    val platformSettings: StateFlow<PlatformSettings?> = _platformSettings
    private val _cognitiveStatus = MutableStateFlow<CognitiveScalingStatus?>(null)
    val cognitiveStatus: StateFlow<CognitiveScalingStatus?> = _cognitiveStatus
    private val _cognitiveHistory = MutableStateFlow<List<CognitiveDecisionItem>>(emptyList())
    val cognitiveHistory: StateFlow<List<CognitiveDecisionItem>> = _cognitiveHistory

    fun refreshExpertStatus() = expertAction { it.getExpertStatus() }
    fun addExpert(expertType: String) = expertAction { it.addExpert(mapOf("expert_type" to expertType)) }
    fun removeExpert(expertType: String) = expertAction { it.removeExpert(mapOf("expert_type" to expertType)) }
    fun removeExpertForever(expertType: String) = expertAction { it.removeExpertForever(mapOf("expert_type" to expertType)) }
    fun scaleUpExperts() = expertAction { it.scaleUpExperts() }
    /**
     * Always removes one expert per call.
     */
    fun scaleDownExperts() = expertAction { it.scaleDownExperts(mapOf("count" to 1)) }
    /**
     * Sends the opposite of the current flag; an unknown status counts as off, so the first toggle
     * sends enabled = true.
     */
    fun toggleAutoScale() = expertAction { it.toggleAutoScale(mapOf("enabled" to (_expertStatus.value?.autoScaleEnabled != true))) }

    /**
     * Runs one api/experts call and keeps the expert status it answers with. Calls run one at a
     * time in the order made, so an earlier answer never overwrites a later one.
     */
    private fun expertAction(call: suspend (ApiService) -> Response<ExpertStatusResponse>) {
        viewModelScope.launch {
            // An answer without expert status leaves the last one in place; failures are swallowed
            // inside the lock, so the lock is always released.
            expertCalls.withLock { runCatching { call(api.service).body()?.expertStatus?.let { _expertStatus.value = it } } }
        }
    }
    /**
     * Initialized during construction, before any expert action can run, even though it is
     * declared after expertAction.
     */
    private val expertCalls = Mutex()

    fun refreshDynamicStatus() {
        // Kept only when the answer has dynamic experts, so an empty reply does not blank the
        // status.
        viewModelScope.launch { runCatching { api.service.getDynamicExpertsStatus().body()?.dynamicExperts?.let { _dynamicStatus.value = it } } }
    }

    fun toggleDynamicExperts() {
        viewModelScope.launch {
            runCatching {
                // Opposite of the last known flag, with an unknown status taken as disabled; these
                // calls are not serialized through the expert lock.
                val body = mapOf("enabled" to (_dynamicStatus.value?.enabled != true))
                api.service.toggleDynamicExperts(body).body()?.dynamicExperts?.let { _dynamicStatus.value = it }
            }
        }
    }

    fun loadDynamicExpertsList() {
        // The list is replaced only when the server returns details.
        viewModelScope.launch { runCatching { api.service.getDynamicExpertsList().body()?.expertDetails?.let { _dynamicExpertsList.value = it } } }
    }

    fun createCustomExpert(
        expertId: String,
        specialty: String,
        focusAreas: List<String>,
        onDone: (Boolean, String?) -> Unit = NoOpExpertCallback
    ) {
        // The default callback does nothing, for callers that only need the state flows updated.
        viewModelScope.launch { runCreateCustomExpert(expertId, specialty, focusAreas, onDone) }
    }

    /** Deletes a created expert; [onDone] runs whatever the outcome, after the lists are reloaded. */
    fun deleteDynamicExpert(id: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // The delete's outcome is ignored; the three reloads and onDone run even when it
            // fails.
            runCatching { api.service.deleteDynamicExpert(id) }
            refreshDynamicStatus()
            loadDynamicExpertsList()
            refreshExpertStatus()
            onDone()
        }
    }

    /** Loads the expert model settings and the providers (with their models) to pick from. */
    fun loadExpertSettings() {
        viewModelScope.launch {
            // Two separate runCatching blocks, so a failed settings read does not keep the
            // providers from loading.
            runCatching { _expertSettings.value = api.service.getExpertSettings().body()?.settings }
            runCatching { _providers.value = api.service.getProviders().body() }
        }
    }

    /** Saves one expert's provider and model, keeping the default and the other overrides. */
    fun saveSingleExpertOverride(expertType: String, provider: String, model: String) {
        viewModelScope.launch {
            // Uses the cached settings, or fetches them once when none are cached; if both fail,
            // the default provider is sent as "" and the default model as null.
            val current = _expertSettings.value ?: runCatching { api.service.getExpertSettings().body()?.settings }.getOrNull()
            // Adding the pair replaces any earlier override for this expert; for example
            // {coder→(a, x)} plus coder→(b, y) gives {coder→(b, y)}, and other experts stay as
            // they were.
            val experts = current?.experts.orEmpty() + (expertType to ExpertOverride(provider, model))
            saveExpertSettings(current?.defaultProvider.orEmpty(), current?.defaultModel, experts)
            // Reloads status afterwards so expert lists show the new model choice.
            refreshExpertStatus()
        }
    }

    fun loadPlatformSettings() {
        // Sets null when the body or its settings are missing; a thrown failure keeps the old
        // value.
        viewModelScope.launch { runCatching { _platformSettings.value = api.service.getPlatformSettings().body()?.settings } }
    }

    fun savePlatformSettings(fields: Map<String, Any>) {
        // The cached settings are replaced only by the server's echo, never by the fields sent.
        viewModelScope.launch { runCatching { api.service.putPlatformSettings(fields).body()?.settings?.let { _platformSettings.value = it } } }
    }

    fun loadCognitiveHistory() {
        viewModelScope.launch {
            // Status and history load separately, so one failing does not blank the other.
            runCatching { _cognitiveStatus.value = api.service.getCognitiveScalingStatus().body()?.cognitiveScaling }
            runCatching { _cognitiveHistory.value = api.service.getCognitiveScalingMemory().body()?.decisions.orEmpty() }
        }
    }

    fun toggleCognitiveScaling() {
        viewModelScope.launch {
            runCatching {
                // Opposite of the last known state; an unknown status counts as off.
                val body = mapOf("enabled" to (_cognitiveStatus.value?.enabled != true))
                api.service.toggleCognitiveScaling(body).body()?.cognitiveScaling?.let { _cognitiveStatus.value = it }
            }
        }
    }

    // ── Settings ──────────────────────────────────────────────────────────────
    val isOfflineMode: StateFlow<Boolean> = offlineManager.isOfflineMode
    /**
     * Shared app-wide stores, so selections and download flags here match other screens.
     */
    val offlineModelStore = app.offlineModelStore
    val offlineModelDownloader = app.offlineModelDownloader
    /**
     * At most one download job is tracked; starting another cancels this one first.
     */
    private var offlineDownloadJob: Job? = null
    /**
     * Null until the first successful read; setLanguage and setAppearance fall back to false for
     * human-like mode while it is null.
     */
    private val _uiPreferences = MutableStateFlow<UIPreferencesResponse?>(null)
    /** The ui-preferences as the server last gave them (the human-like mode is read from here). */
    val uiPreferences: StateFlow<UIPreferencesResponse?> = _uiPreferences
    private val _avatar = MutableStateFlow<ByteArray?>(null)
    val avatar: StateFlow<ByteArray?> = _avatar
    /**
     * Kept in the same "ui" preferences file as the language.
     */
    private val voiceInputKey = "voice_input_enabled"
    private val _voiceInputEnabled = MutableStateFlow(prefs.getBoolean(voiceInputKey, false))
    val voiceInputEnabled: StateFlow<Boolean> = _voiceInputEnabled
    private val _apiKeys = MutableStateFlow<ApiKeysResponse?>(null)
    val apiKeys: StateFlow<ApiKeysResponse?> = _apiKeys
    private val _ollamaSettings = MutableStateFlow<List<OllamaSettingItem>>(emptyList())
    val ollamaSettings: StateFlow<List<OllamaSettingItem>> = _ollamaSettings
    private val _videoAgentSettings = MutableStateFlow<VideoAgentSettings?>(null)
    val videoAgentSettings: StateFlow<VideoAgentSettings?> = _videoAgentSettings
    private val _voiceSettings = MutableStateFlow<VoiceSettings?>(null)
    val voiceSettings: StateFlow<VoiceSettings?> = _voiceSettings
    private val _ttsVoices = MutableStateFlow<List<TTSVoiceItem>>(emptyList())
    val ttsVoices: StateFlow<List<TTSVoiceItem>> = _ttsVoices
    private val _systemAgentSettings = MutableStateFlow<SystemAgentSettings?>(null)
    val systemAgentSettings: StateFlow<SystemAgentSettings?> = _systemAgentSettings
    private val _systemAgentStatus = MutableStateFlow<SystemAgentStatusResponse?>(null)
    val systemAgentStatus: StateFlow<SystemAgentStatusResponse?> = _systemAgentStatus

    fun setLanguage(lang: String) {
        setUiLang(lang)
        // The language is switched locally first, then saved with the current appearance and
        // human-like mode so those two stay as they are on the server.
        saveUIPreferences(app.appearanceStore.appearance.value, lang, _uiPreferences.value?.humanLikeMode == true)
    }

    /**
     * Only the server copy is written here; the local appearance store is not set by this call.
     */
    fun setAppearance(appearance: String) =
        saveUIPreferences(appearance, _uiLang.value, _uiPreferences.value?.humanLikeMode == true)

    /** Offline, the chat list shows the one offline chat; back online, the server's chats. */
    fun setOfflineMode(enabled: Boolean) {
        offlineManager.setOfflineMode(enabled)
        // Clears the open chat in both directions, because offline and online chats never share
        // ids other than -1.
        _currentChatId.value = null
        if (enabled) loadOfflineChatIfNeeded() else viewModelScope.launch { refreshChats(showLoading = false) }
    }

    fun saveUIPreferences(appearance: String, language: String, humanLikeMode: Boolean) {
        viewModelScope.launch {
            // After saving, the preferences are read back without apply, so the cached copy and
            // humanLikeMode follow what the server now holds.
            saveUIPreferencesOnServer(appearance, language, humanLikeMode)
            runCatching { readUIPreferences() }
        }
    }

    /** Reads the saved ui-preferences; at boot their language and appearance are applied. */
    private suspend fun readUIPreferences(apply: Boolean = false) {
        // An empty body leaves the cached preferences unchanged.
        val saved = api.service.getUIPreferences().body() ?: return
        _uiPreferences.value = saved
        if (!apply) return
        // Goes through setUiLang so the server's language is also stored locally for the next
        // launch.
        saved.language?.let { setUiLang(it) }
        saved.appearance?.let { app.appearanceStore.setAppearance(it) }
    }

    fun loadAvatar() {
        viewModelScope.launch {
            // Base64 text is decoded to image bytes; a missing avatar becomes null, and malformed
            // Base64 throws inside runCatching and keeps the old avatar.
            runCatching { _avatar.value = api.service.getAvatar().body()?.avatar?.let { Base64.decode(it, Base64.DEFAULT) } }
        }
    }

    fun deleteAvatar(onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                // Success means a status of exactly "success"; any other status, or no body,
                // reports failure and keeps the avatar.
                if (api.service.deleteAvatar().body()?.status != "success") return@launch reportDeleteAvatarFailed(onDone)
                _avatar.value = null
                reportDeleteAvatarSucceeded(onDone)
            } catch (_: Exception) {
                reportDeleteAvatarFailed(onDone)
            }
        }
    }

    /** Voice input needs the device's speech recognizer: without one it stays off and onDone gets false. */
    fun setVoiceInputEnabled(enabled: Boolean, onDone: (Boolean) -> Unit) {
        // Turning it off always succeeds; turning it on needs a recognizer, so with none the flag
        // and preference stay unchanged and onDone gets false.
        val updated = !enabled || SpeechRecognizer.isRecognitionAvailable(getApplication())
        if (updated) {
            _voiceInputEnabled.value = enabled
            prefs.edit().putBoolean(voiceInputKey, enabled).apply()
        }
        onDone(updated)
    }

    fun loadApiKeys() {
        // A reply without a body keeps the old key list.
        viewModelScope.launch { runCatching { api.service.getApiKeys().body()?.let { _apiKeys.value = it } } }
    }

    fun addApiKey(provider: String, apiKey: String, keyName: String?) {
        viewModelScope.launch { runAddApiKey(provider, apiKey, keyName) }
    }

    fun deleteApiKey(keyId: Int) {
        viewModelScope.launch {
            // The reload runs whether or not the delete worked.
            runCatching { api.service.deleteApiKey(keyId) }
            loadApiKeys()
        }
    }

    fun loadOllamaSettings() {
        viewModelScope.launch {
            // A missing list becomes empty, while a thrown failure keeps the old settings.
            runCatching { _ollamaSettings.value = api.service.getOllamaSettings().body()?.ollamaSettings.orEmpty() }
        }
    }

    /**
     * Downloads a model into the app's files. A model file already there counts as downloaded
     * unless [force] asks for a new copy; afterwards the store records whether the file is there.
     */
    fun startOfflineModelDownload(modelId: String, force: Boolean) {
        // Membership in the vision-model list decides which download flag is set; any other id is
        // treated as an LLM.
        val isVision = OfflineModelSelection.availableVLMs.any { it.id == modelId }
        val markDownloaded = { done: Boolean ->
            if (isVision) offlineModelStore.setVLMDownloaded(modelId, done) else offlineModelStore.setLLMDownloaded(modelId, done)
        }
        // With force false and the file already on disk, only the flag is set and no download
        // starts.
        if (!force && offlineModelDownloader.isModelFilePresent(modelId)) return markDownloaded(true)
        // A new start cancels the previous job so two downloads never write flags at the same
        // time.
        offlineDownloadJob?.cancel()
        offlineDownloadJob = viewModelScope.launch {
            offlineModelDownloader.download(modelId)
            // The flag follows the file on disk after download returns, so a download that leaves
            // no file marks the model as not downloaded.
            markDownloaded(offlineModelDownloader.isModelFilePresent(modelId))
        }
    }

    fun cancelOfflineModelDownload() {
        // Cancels both the tracked job and the downloader's own work.
        offlineDownloadJob?.cancel()
        offlineModelDownloader.cancelDownload()
    }

    fun loadVideoAgentSettings() {
        viewModelScope.launch { runCatching { _videoAgentSettings.value = api.service.getVideoAgentSettings().body()?.settings } }
    }

    fun saveVideoAgentSettings(settings: VideoAgentSettings) {
        viewModelScope.launch {
            // The object is sent as its field map, and the cache is replaced only by the settings
            // the server echoes back.
            runCatching { api.service.putVideoAgentSettings(fieldsOf(settings)).body()?.settings?.let { _videoAgentSettings.value = it } }
        }
    }

    fun loadVoiceSettings() {
        viewModelScope.launch { runCatching { _voiceSettings.value = api.service.getVoiceSettings().body()?.settings } }
    }

    fun saveVoiceSettings(settings: VoiceSettings) {
        viewModelScope.launch {
            runCatching { api.service.putVoiceSettings(fieldsOf(settings)).body()?.settings?.let { _voiceSettings.value = it } }
        }
    }

    fun loadTtsVoices(provider: String) {
        // Voices are fetched per provider, and the list is replaced for each request.
        viewModelScope.launch { runCatching { _ttsVoices.value = api.service.getTTSVoices(provider).body()?.voices.orEmpty() } }
    }

    /** Speaks [text] in the chosen voice through api/tts and plays the audio that comes back. */
    fun previewTts(text: String, provider: String, voice: String) {
        viewModelScope.launch {
            runCatching {
                // One fixed cache file, overwritten by each preview.
                val audio = File(getApplication<Application>().cacheDir, "tts_preview")
                val response = api.service.synthesizeSpeech(mapOf("text" to text, "provider" to provider, "voice" to voice))
                // The body is closed by use after its bytes are written on the IO dispatcher.
                withContext(Dispatchers.IO) { response.body()?.use { audio.writeBytes(it.bytes()) } }
                val player = MediaPlayer()
                runCatching {
                    // The player releases itself when playback ends, or right away if setup fails,
                    // so no player is left holding resources.
                    player.setOnCompletionListener { it.release() }
                    player.setDataSource(audio.path)
                    player.prepare()
                    player.start()
                }.onFailure { player.release() }
            }
        }
    }

    fun loadSystemAgentSettings() {
        viewModelScope.launch {
            // Settings and status load separately, so a failure in one leaves the other to load.
            runCatching { _systemAgentSettings.value = api.service.getSystemAgentSettings().body()?.settings }
            runCatching { _systemAgentStatus.value = api.service.getSystemAgentStatus().body() }
        }
    }

    fun saveSystemAgentSettings(settings: SystemAgentSettings) {
        viewModelScope.launch {
            runCatching { api.service.putSystemAgentSettings(fieldsOf(settings)).body()?.settings?.let { _systemAgentSettings.value = it } }
        }
    }

    /** A settings object as the map its PUT takes: its JSON fields, the unset ones left out. */
    private fun fieldsOf(settings: Any): Map<String, Any> =
        Gson().fromJson(Gson().toJson(settings), object : TypeToken<Map<String, Any>>() {}.type)

    // ── Notes ─────────────────────────────────────────────────────────────────
    private val _notes = MutableStateFlow<List<Note>>(emptyList())
    /** The signed-in user's notes, in the server's order. */
    val notes: StateFlow<List<Note>> = _notes

    private suspend fun refreshNotes() {
        // A reply without notes keeps the current list.
        api.service.listNotes().body()?.notes?.let { _notes.value = it }
    }

    fun loadNotes() {
        viewModelScope.launch { runCatching { refreshNotes() }.onFailure { _error.value = it.message } }
    }

    fun createNote(content: String, title: String, onCreated: (Note?) -> Unit = CreateNoteCallback) {
        viewModelScope.launch {
            // The list reload runs after the create, whether or not the server returned a note.
            val note = runCatching { api.service.createNote(mapOf("title" to title, "content" to content)).body()?.note.also { refreshNotes() } }
                .onFailure { _error.value = it.message }.getOrNull()
            onCreated(note)
        }
    }

    fun updateNote(noteId: Int, title: String, content: String, pinned: Boolean, onDone: () -> Unit = UpdateNoteCallback) {
        viewModelScope.launch {
            runCatching {
                // The pinned flag is sent as the string "true" or "false".
                api.service.updateNote(noteId, mapOf("title" to title, "content" to content, "is_pinned" to pinned.toString()))
                refreshNotes()
            }.onFailure { _error.value = it.message }
            // onDone runs after a failure too, once the error has been set.
            onDone()
        }
    }

    fun deleteNote(noteId: Int) {
        // Removed locally first; a failed delete is silent, and only the reload below can bring
        // the note back.
        _notes.update { it.filter { note -> note.id != noteId } }
        viewModelScope.launch { runCatching { api.service.deleteNote(noteId); refreshNotes() } }
    }

    /** Uploads a recorded voice note with the transcript heard while recording; the server titles it. */
    fun uploadVoiceNote(file: File, transcript: String, onSaved: (Note?) -> Unit) {
        val plainText = "text/plain".toMediaType()
        viewModelScope.launch {
            val note = runCatching {
                // Text parts go in this order: an empty one, the transcript, the fixed "android"
                // and the current UI language, all as text/plain beside the audio/mp4 file.
                api.service.uploadVoiceNote(
                    MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("audio/mp4".toMediaType())),
                    "".toRequestBody(plainText), transcript.toRequestBody(plainText), "android".toRequestBody(plainText), _uiLang.value.toRequestBody(plainText)
                ).body()?.note.also { refreshNotes() }
            }.onFailure { _error.value = it.message }.getOrNull()
            // onSaved gets null on failure, after the error has been set.
            onSaved(note)
        }
    }

    /** Fetches a note's audio into the cache; null when there is none. */
    fun fetchNoteAudio(noteId: Int, onReady: (File?) -> Unit) {
        viewModelScope.launch {
            val file = runCatching {
                withContext(Dispatchers.IO) {
                    // Written to a cache file named by note id, so fetching the same note again
                    // overwrites it; no body gives null.
                    api.service.getNoteAudio(noteId).body()?.use { body ->
                        File(getApplication<Application>().cacheDir, "note_$noteId.m4a").apply { writeBytes(body.bytes()) }
                    }
                }
            }.onFailure { _error.value = it.message }.getOrNull()
            onReady(file)
        }
    }

    // ── Live and tasks ────────────────────────────────────────────────────────
    private val _videoSessions = MutableStateFlow<List<VideoSession>>(emptyList())
    val videoSessions: StateFlow<List<VideoSession>> = _videoSessions
    private val _selectedVideoSessionId = MutableStateFlow<Int?>(null)
    val selectedVideoSessionId: StateFlow<Int?> = _selectedVideoSessionId
    private val _videoSession = MutableStateFlow<VideoSessionDetailResponse?>(null)
    /** The last loaded session; it belongs to the selection only when their ids match. */
    val videoSession: StateFlow<VideoSessionDetailResponse?> = _videoSession
    private val _taskIssues = MutableStateFlow<List<TaskIssue>>(emptyList())
    val taskIssues: StateFlow<List<TaskIssue>> = _taskIssues
    private val _taskExecutions = MutableStateFlow<List<TaskExecution>>(emptyList())
    val taskExecutions: StateFlow<List<TaskExecution>> = _taskExecutions

    fun loadVideoSessions() {
        // A failed load keeps the old list; a reply without sessions empties it.
        viewModelScope.launch { runCatching { _videoSessions.value = api.service.listVideoSessions().body()?.videoSessions.orEmpty() } }
    }

    fun setSelectedVideoSessionId(sessionId: Int) {
        // Only records the choice; loadVideoSession must be called to fetch its details.
        _selectedVideoSessionId.value = sessionId
    }

    fun loadVideoSession(sessionId: Int) {
        // No body sets null; the result is not checked against the current selection.
        viewModelScope.launch { runCatching { _videoSession.value = api.service.getVideoSession(sessionId).body() } }
    }

    fun deleteVideoSession(sessionId: Int) {
        // Removed from the list at once, then the server list is reloaded whatever the delete
        // returned.
        _videoSessions.update { list -> list.filter { it.id != sessionId } }
        viewModelScope.launch {
            runCatching { api.service.deleteVideoSession(sessionId) }
            loadVideoSessions()
        }
    }

    fun loadTaskIssues() {
        viewModelScope.launch { runCatching { _taskIssues.value = api.service.getTaskIssues().body()?.issues.orEmpty() } }
    }

    /** The executions of one issue, or of all when [issueId] is null. */
    fun loadTaskExecutions(issueId: String?) {
        // A null issueId is passed on to the service unchanged.
        viewModelScope.launch { runCatching { _taskExecutions.value = api.service.getTaskExecutions(issueId).body()?.executions.orEmpty() } }
    }

    fun saveTaskIssue(title: String, description: String?) {
        viewModelScope.launch {
            // The description may be null and is sent as a null map value; the issue list reloads
            // whether or not the save worked.
            runCatching { api.service.saveTaskIssues(mapOf("title" to title, "description" to description)) }
            loadTaskIssues()
        }
    }

    // ── Chat extras ───────────────────────────────────────────────────────────
    private val _pendingAttachments = MutableStateFlow<Map<Int, List<PendingAttachment>>>(emptyMap())
    /**
     * Chips per chat id; sendOnline and sendOffline clear a chat's entry when its message is sent.
     */
    val pendingAttachments: StateFlow<Map<Int, List<PendingAttachment>>> = _pendingAttachments
    /** The "final answer" mode, as the saved ui-preferences have it. */
    val humanLikeMode: StateFlow<Boolean> = _uiPreferences.map { it?.humanLikeMode == true }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /** Offline attachments stay on the device, images downscaled, until their message is sent. */
    private val offlineAttachments = mutableMapOf<String, ByteArray>()

    /** The open chat, or a new one for an attachment; offline, the offline chat. */
    suspend fun ensureChatForAttachment(): Int? {
        // An open chat is reused as it is, including -1.
        _currentChatId.value?.let { return it }
        if (offlineManager.isOfflineMode.value) return OFFLINE_CHAT_ID.also { _currentChatId.value = it }
        // A failed or empty create returns null, so the caller has no chat to attach to.
        val chatId = runCatching {
            api.service.createChat(mapOf("title" to "New chat", "chat_mode" to runMode.value.apiValue)).body()?.chatId
        }.getOrNull() ?: return null
        _currentChatId.value = chatId
        return chatId
    }

    /**
     * Shows the attachment as a chip and uploads it; offline it stays on the device, an image
     * downscaled first, until the message is answered there.
     */
    fun addPendingAttachment(chatId: Int, fileName: String, mimeType: String, bytes: ByteArray) {
        // A random id tells chips apart even when two files share a name; the image flag comes
        // from the MIME type prefix.
        val pending = PendingAttachment(UUID.randomUUID().toString(), fileName, mimeType, mimeType.startsWith("image/"), isUploading = true)
        updatePending(chatId) { it + pending }
        viewModelScope.launch {
            val attachmentId = if (chatId == OFFLINE_CHAT_ID) {
                // Offline, images go through dataToStore before being kept and other files are
                // kept as given; no server id exists, so attachmentId stays null.
                offlineAttachments[pending.id] = if (pending.isImage) dataToStore(bytes) else bytes
                null
            } else {
                runCatching {
                    val part = MultipartBody.Part.createFormData("file", fileName, bytes.toRequestBody(mimeType.toMediaType()))
                    // A failed upload sets the error and leaves attachmentId null, so sendOnline
                    // will skip it.
                    api.service.uploadAttachment(chatId, part).body()?.attachment?.id
                }.onFailure { _error.value = it.message }.getOrNull()
            }
            // Matching by pending id changes only this chip; if a send already cleared the chat's
            // list, mapping an empty list leaves it empty.
            updatePending(chatId) { list -> list.map { if (it.id == pending.id) it.copy(attachmentId = attachmentId, isUploading = false) else it } }
        }
    }

    private fun updatePending(chatId: Int, change: (List<PendingAttachment>) -> List<PendingAttachment>) {
        // The whole change runs inside update, so uploads finishing together cannot overwrite each
        // other's chip state.
        _pendingAttachments.update { it + (chatId to change(it[chatId].orEmpty())) }
    }

    /** Sets the "final answer" mode and saves it with the other UI preferences. */
    fun setHumanLikeMode(value: Boolean) = saveUIPreferences(app.appearanceStore.appearance.value, _uiLang.value, value)

    fun toggleOfflineMode() = setOfflineMode(!offlineManager.isOfflineMode.value)

    internal companion object {
        // Preference key for the UI language, in the "ui" file.
        const val KEY_UI_LANG = "ui_lang"
        // Reserved id for the on-device chat.
        const val OFFLINE_CHAT_ID = -1
    }
}
