/*
 * Stores a single offline chat as one JSON string in SharedPreferences. save overwrites the
 * previous chat, and load parses it back into Stored, returning null when the string is absent or
 * malformed. toChatMessages turns the stored role/content pairs into ChatMessage objects, and
 * clear deletes the entry.
 */
package com.evlelio.aaaai.data.offline

import android.content.Context
import com.evlelio.aaaai.data.api.ChatMessage
import com.evlelio.aaaai.data.api.ChatSession
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.UUID

/**
 * Persists offline chat history (title, first message, messages) to SharedPreferences.
 */
class OfflineChatPersistence(private val context: Context) {

    private val prefs = context.getSharedPreferences("offline_chat", Context.MODE_PRIVATE)
    /**
     * Only this one key is used, so only the latest saved chat survives.
     */
    private val key = "offline_chat_persistence"

    data class Stored(
        val title: String,
        val firstMessage: String,
        val createdAtMillis: Long,
        val messages: List<Pair<String, String>> // role to content
    )

    fun save(session: ChatSession?, messages: List<ChatMessage>) {
        val obj = JSONObject().apply {
            put("title", session?.title ?: "New chat")
            put("first_message", session?.firstMessage ?: "")
            // createdAt is expected as an ISO instant. A null session, a null date or an
            // unparseable date all store the current time instead.
            put("created_at", session?.createdAt?.let { parseDateToMillis(it) } ?: System.currentTimeMillis())
            val arr = JSONArray()
            // Each message is stored as a two-element array [role, content] rather than an object.
            messages.forEach { arr.put(JSONArray().apply { put(it.role); put(it.content) }) }
            put("messages", arr)
        }
        /**
         * apply updates the in-memory preferences at once and writes to disk in the background.
         */
        prefs.edit().putString(key, obj.toString()).apply()
    }

    fun load(): Stored? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            val obj = JSONObject(json)
            // getJSONArray throws when "messages" is missing, and the catch then turns the whole
            // load into null.
            val arr = obj.getJSONArray("messages")
            val msgs = mutableListOf<Pair<String, String>>()
            for (i in 0 until arr.length()) {
                val row = arr.getJSONArray(i)
                // Missing role defaults to "user", missing content to an empty string
                val role = if (row.length() > 0) row.getString(0) else "user"
                val content = if (row.length() > 1) row.getString(1) else ""
                msgs.add(role to content)
            }
            Stored(
                title = obj.optString("title", "New chat"),
                firstMessage = obj.optString("first_message", ""),
                createdAtMillis = obj.optLong("created_at", System.currentTimeMillis()),
                messages = msgs
            )
        } catch (_: Exception) {
            // Any parse error discards the whole chat instead of returning part of it.
            null
        }
    }

    /**
     * Ids combine the position with a random UUID, so the same Stored gets new ids on every call.
     */
    fun toChatMessages(stored: Stored): List<ChatMessage> =
        stored.messages.mapIndexed { index, (role, content) ->
            ChatMessage("offline-$index-${UUID.randomUUID()}", role, content, null, null, null)
        }

    fun clear() {
        prefs.edit().remove(key).apply()
    }

    /**
     * Instant.parse needs a full instant such as one ending in "Z"; a plain date fails and yields
     * the current time.
     */
    private fun parseDateToMillis(iso: String): Long = try {
        Instant.parse(iso).toEpochMilli()
    } catch (_: Exception) {
        System.currentTimeMillis()
    }
}
