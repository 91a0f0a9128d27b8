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
import com.evlelio.aaaai.data.api.ChatMessage
import com.evlelio.aaaai.data.api.ChatSession
import com.evlelio.aaaai.data.api.ChatUpdateRequest
import com.evlelio.aaaai.data.api.ContextWindow
import com.evlelio.aaaai.data.api.MemoryItem
import com.evlelio.aaaai.data.api.StreamEvent
import com.evlelio.aaaai.data.api.SystemStatusResponse
import com.evlelio.aaaai.data.offline.LocalModelService
import com.evlelio.aaaai.data.offline.OfflineChatPersistence
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.evlelio.aaaai.util.ChatInputSanitizer
import com.evlelio.aaaai.util.ResponseNotificationHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.UUID
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's screen state. The stores are AAAAIApplication's; the API client sends the session's
 * current login with every call.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application as AAAAIApplication
    val sessionStore: SessionStore = app.sessionStore
    internal val offlineManager = app.offlineModeManager
    internal val subscriptionStore = app.subscriptionStore
    internal val api = ApiClient(AppConfig.baseUrl, LoginForApiProvider(this))

    private val prefs = application.getSharedPreferences("ui", Context.MODE_PRIVATE)

    internal val _uiLang = MutableStateFlow(prefs.getString(KEY_UI_LANG, null) ?: "en")
    /** Screens may also write it directly for an immediate switch. */
    val uiLang: MutableStateFlow<String> get() = _uiLang

    val login: StateFlow<String> = sessionStore.login

    internal val _error = MutableStateFlow<String?>(null)

    fun setUiLang(lang: String) {
        _uiLang.value = lang
        prefs.edit().putString(KEY_UI_LANG, lang).apply()
    }

    fun clearError() {
        _error.value = null
        sessionStore.clearError()
    }

    // ── Chat ──────────────────────────────────────────────────────────────────
    internal val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    internal val _chats = MutableStateFlow<List<ChatSession>>(emptyList())
    val chats: StateFlow<List<ChatSession>> = _chats
    /** The open chat; -1 is the offline chat, null none. */
    internal val _currentChatId = MutableStateFlow<Int?>(null)
    val currentChatId: StateFlow<Int?> = _currentChatId
    internal val _messagesByChatId = MutableStateFlow<Map<Int, List<ChatMessage>>>(emptyMap())
    val messagesByChatId: StateFlow<Map<Int, List<ChatMessage>>> = _messagesByChatId
    internal val _streamingContentByChatId = MutableStateFlow<Map<Int, String>>(emptyMap())
    val streamingContentByChatId: StateFlow<Map<Int, String>> = _streamingContentByChatId
    internal val _contextWindowByChatId = MutableStateFlow<Map<Int, ContextWindow>>(emptyMap())
    val contextWindowByChatId: StateFlow<Map<Int, ContextWindow>> = _contextWindowByChatId
    internal val _stageMessage = MutableStateFlow<String?>(null)
    val stageMessage: StateFlow<String?> = _stageMessage
    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending
    private val _agentConnected = MutableStateFlow(false)
    val agentConnected: StateFlow<Boolean> = _agentConnected
    /** The run mode a new chat starts in. */
    val runMode = MutableStateFlow(ChatRunMode.CHAT)
    private val offlineChat = OfflineChatPersistence(application)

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
                runCatching { _agentConnected.value = api.service.getSystemAgentStatus().body()?.connected == true }
            }
        }
    }

    fun signOut() {
        sessionStore.signOut()
        subscriptionStore.refresh()
        _chats.value = emptyList()
        _currentChatId.value = null
        _messagesByChatId.value = emptyMap()
    }

    internal fun applySidebarFilter(chats: List<ChatSession>): List<ChatSession> =
        chats.filter { it.shouldAppearInSidebar(_currentChatId.value) }

    /** Puts the stored offline chat (id -1) at the top of the list. */
    internal fun loadOfflineChatIfNeeded() {
        val stored = offlineChat.load() ?: return
        val session = ChatSession(OFFLINE_CHAT_ID, stored.title, stored.firstMessage, messageCount = stored.messages.size)
        _chats.update { listOf(session) + it.filter { chat -> chat.id != OFFLINE_CHAT_ID } }
        if (_messagesByChatId.value[OFFLINE_CHAT_ID] == null) {
            _messagesByChatId.update { it + (OFFLINE_CHAT_ID to offlineChat.toChatMessages(stored)) }
        }
    }

    fun loadChat(chatId: Int) {
        _currentChatId.value = chatId
        if (chatId == OFFLINE_CHAT_ID) return
        viewModelScope.launch {
            runCatching {
                val body = api.service.getChat(chatId).body() ?: return@launch
                _messagesByChatId.update { it + (chatId to body.messages) }
                body.contextWindow?.let { cw -> _contextWindowByChatId.update { it + (chatId to cw) } }
                runMode.value = ChatRunMode.fromApi(body.chatMode)
            }.onFailure { _error.value = it.message }
        }
    }

    /** Starts a chat in the chosen run mode; offline, the one offline chat starts over. */
    fun createNewChat() {
        if (offlineManager.isOfflineMode.value) {
            offlineChat.clear()
            _currentChatId.value = OFFLINE_CHAT_ID
            _messagesByChatId.update { it - OFFLINE_CHAT_ID }
            _chats.update { it.filter { chat -> chat.id != OFFLINE_CHAT_ID } }
            return
        }
        viewModelScope.launch {
            runCatching {
                val chatId = api.service.createChat(mapOf("title" to "New chat", "chat_mode" to runMode.value.apiValue)).body()?.chatId
                    ?: return@launch
                _messagesByChatId.update { it + (chatId to emptyList()) }
                _currentChatId.value = chatId
                refreshChats(showLoading = false)
            }.onFailure { _error.value = it.message }
        }
    }

    fun deleteChat(chatId: Int) {
        if (_currentChatId.value == chatId) _currentChatId.value = null
        _messagesByChatId.update { it - chatId }
        _chats.update { it.filter { chat -> chat.id != chatId } }
        if (chatId == OFFLINE_CHAT_ID) return offlineChat.clear()
        viewModelScope.launch {
            runCatching { api.service.deleteChat(chatId) }
            refreshChats(showLoading = false)
        }
    }

    /** Sends the composer's text; a text that the sanitizer leaves empty is not sent. */
    fun sendMessage(text: String, extendedThinking: Boolean = false) {
        val clean = ChatInputSanitizer.sanitize(text).trim()
        if (clean.isEmpty() || _isSending.value) return
        _isSending.value = true
        viewModelScope.launch {
            try {
                if (offlineManager.isOfflineMode.value) sendOffline(clean) else sendOnline(clean, extendedThinking)
            } catch (e: Exception) {
                _error.value = e.message
                SurfaceTelemetry.recordError(e.message, "chat_send")
                offlineManager.recordApiFailure()
            }
            _stageMessage.value = null
            _isSending.value = false
        }
    }

    private suspend fun sendOnline(text: String, extendedThinking: Boolean) {
        val chatId = _currentChatId.value ?: run {
            val created = api.service.createChat(mapOf("title" to text.take(40), "chat_mode" to runMode.value.apiValue))
            created.body()?.chatId ?: throw IllegalStateException("Chat not created (${created.code()})")
        }
        _currentChatId.value = chatId
        val earlier = _messagesByChatId.value[chatId].orEmpty()
        appendMessage(chatId, ChatMessage("user-${System.currentTimeMillis()}", "user", text))
        if (earlier.isEmpty()) {
            api.service.updateChatTitle(chatId, ChatUpdateRequest(title = text.take(40), firstMessage = text, chatMode = runMode.value.apiValue))
        }
        api.service.saveUserMessage(chatId, mapOf("role" to "user", "content" to text))
        SurfaceTelemetry.recordChatTurn("user", null, null, text.length)
        val attachments = _pendingAttachments.value[chatId].orEmpty().mapNotNull { it.attachmentId }
        _pendingAttachments.update { it - chatId }
        val request = JSONObject()
            .put("query", text)
            .put("chat_id", chatId)
            .put("chat_mode", runMode.value.apiValue)
            .put("language", _uiLang.value)
            .put("extended_thinking", extendedThinking)
            .put("human_like_mode", _humanLikeMode.value)
            .put("attachment_ids", JSONArray(attachments))
            .toString().toRequestBody("application/json".toMediaType())
        val response = api.service.queryStream(request)
        val body = response.body() ?: throw IllegalStateException("Reply failed (${response.code()})")
        val last = Ref.ObjectRef<StreamEvent?>()
        withContext(Dispatchers.IO) { readStreamEvents(body, this@MainViewModel, chatId, null, null, last) }
        last.element?.response?.let { ResponseNotificationHelper.notifyIfBackground(getApplication(), it, chatId) }
        refreshChats(showLoading = false)
    }

    /** Answers on the device and keeps the one offline chat, with no server call. */
    private suspend fun sendOffline(text: String) {
        _currentChatId.value = OFFLINE_CHAT_ID
        val history = _messagesByChatId.value[OFFLINE_CHAT_ID].orEmpty()
        _pendingAttachments.update { it - OFFLINE_CHAT_ID }
        offlineAttachments.clear()
        appendMessage(OFFLINE_CHAT_ID, ChatMessage("offline-user-${System.currentTimeMillis()}", "user", text))
        val reply = LocalModelService.generate(text, history.map { it.role to it.content }, _uiLang.value)
        appendMessage(OFFLINE_CHAT_ID, ChatMessage("offline-assistant-${System.currentTimeMillis()}", "assistant", reply))
        val first = _messagesByChatId.value[OFFLINE_CHAT_ID].orEmpty()
        offlineChat.save(ChatSession(OFFLINE_CHAT_ID, first.first().content.take(40), first.first().content), first)
        loadOfflineChatIfNeeded()
    }

    private fun appendMessage(chatId: Int, message: ChatMessage) {
        _messagesByChatId.update { it + (chatId to it[chatId].orEmpty() + message) }
    }

    fun viewMemories() {
        viewModelScope.launch { runCatching { _memories.value = api.service.getMemories().body()?.memories.orEmpty() } }
    }

    fun viewWorldState() {
        viewModelScope.launch { runCatching { _worldState.value = api.service.getStatus().body() } }
    }

    // ── Chat extras ───────────────────────────────────────────────────────────
    private val _pendingAttachments = MutableStateFlow<Map<Int, List<PendingAttachment>>>(emptyMap())
    val pendingAttachments: StateFlow<Map<Int, List<PendingAttachment>>> = _pendingAttachments
    private val _humanLikeMode = MutableStateFlow(false)
    val humanLikeMode: StateFlow<Boolean> = _humanLikeMode
    /** Offline attachments stay on the device, images downscaled, until their message is sent. */
    private val offlineAttachments = mutableMapOf<String, ByteArray>()

    /** The open chat, or a new one for an attachment; offline, the offline chat. */
    suspend fun ensureChatForAttachment(): Int? {
        _currentChatId.value?.let { return it }
        if (offlineManager.isOfflineMode.value) return OFFLINE_CHAT_ID.also { _currentChatId.value = it }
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
        val pending = PendingAttachment(UUID.randomUUID().toString(), fileName, mimeType, mimeType.startsWith("image/"), isUploading = true)
        updatePending(chatId) { it + pending }
        viewModelScope.launch {
            val attachmentId = if (chatId == OFFLINE_CHAT_ID) {
                offlineAttachments[pending.id] = if (pending.isImage) dataToStore(bytes) else bytes
                null
            } else {
                runCatching {
                    val part = MultipartBody.Part.createFormData("file", fileName, bytes.toRequestBody(mimeType.toMediaType()))
                    api.service.uploadAttachment(chatId, part).body()?.attachment?.id
                }.onFailure { _error.value = it.message }.getOrNull()
            }
            updatePending(chatId) { list -> list.map { if (it.id == pending.id) it.copy(attachmentId = attachmentId, isUploading = false) else it } }
        }
    }

    private fun updatePending(chatId: Int, change: (List<PendingAttachment>) -> List<PendingAttachment>) {
        _pendingAttachments.update { it + (chatId to change(it[chatId].orEmpty())) }
    }

    /** Sets the "final answer" mode and saves it with the other UI preferences. */
    fun setHumanLikeMode(value: Boolean) {
        _humanLikeMode.value = value
        viewModelScope.launch { saveUIPreferences(app.appearanceStore.appearance.value, _uiLang.value, value) }
    }

    fun toggleOfflineMode() {
        offlineManager.toggleOfflineMode()
        _currentChatId.value = null
        if (offlineManager.isOfflineMode.value) loadOfflineChatIfNeeded()
        else viewModelScope.launch { refreshChats(showLoading = false) }
    }

    private companion object {
        const val KEY_UI_LANG = "ui_lang"
        const val OFFLINE_CHAT_ID = -1
    }
}
