package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ChatSession(
    val id: Int,
    val title: String,
    @SerializedName("first_message") val firstMessage: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    /** "web", "telegram", "iphone", etc. */
    val source: String? = null,
    @SerializedName("message_count") val messageCount: Int? = null,
    @SerializedName("attachment_count") val attachmentCount: Int? = null,
    @SerializedName("channel_chat_id") val channelChatId: String? = null,
    @SerializedName("chat_mode") val chatMode: String? = null
) {
    /** Human-readable label for [source]; unknown sources are capitalised. */
    val sourceDisplayLabel: String?
        get() = when (source?.lowercase()) {
            "web" -> "Web"
            "iphone", "ios", "mobile" -> "Mobile"
            "android" -> "Android"
            "telegram" -> "Telegram"
            "discord" -> "Discord"
            "slack" -> "Slack"
            "line" -> "Line"
            "whatsapp" -> "WhatsApp"
            "webhook" -> "Webhook"
            "ide" -> "IDE"
            "local" -> "Local"
            "", null -> null
            else -> source.replaceFirstChar { it.uppercase() }
        }

    /**
     * Whether this session should be rendered in the sidebar. The current chat
     * and any extra ids the caller passes are always shown, as are channel chats
     * (Telegram/Discord/etc.). Other chats are shown only when they have content.
     */
    fun shouldAppearInSidebar(currentChatId: Int?, extraVisibleChatIds: Set<Int> = emptySet()): Boolean {
        // Negative ids are always visible.
        if (id < 0) return true
        if (id in extraVisibleChatIds) return true
        // The open chat is shown even when it has no messages yet.
        if (currentChatId != null && currentChatId == id) return true

        val isChannel = !channelChatId.isNullOrBlank()
        // Only these sources count as channels. Web, mobile, IDE, local and unknown sources fall
        // through to the content checks.
        val channelSource = when (source?.lowercase()) {
            "telegram", "discord", "slack", "line", "whatsapp", "webhook" -> true
            else -> false
        }
        // Channel chats stay visible even when empty, matched by either a channel chat id or a
        // channel source.
        if (isChannel || channelSource) return true

        // Without any counts, fall back to whether a first message exists.
        val hasStats = messageCount != null || attachmentCount != null
        // Once either count is present it decides, and firstMessage is ignored.
        if (!hasStats) return !firstMessage.isNullOrBlank()

        // A missing count is taken as zero, e.g. messageCount 0 with attachmentCount 2 is still
        // shown.
        return (messageCount ?: 0) > 0 || (attachmentCount ?: 0) > 0
    }
}
