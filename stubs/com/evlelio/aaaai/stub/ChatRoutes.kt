/*
 * Adds chat endpoints to a BackendStandIn, with chats kept per owner in chatStore and messages,
 * attachments, drawn PNGs and echoed product actions around them. Chat, message and attachment ids
 * all come from the one chatIds counter. A query to api/query/stream waits replyDelayMs and stores
 * the request body. It then appends replyTo's markdown as an assistant message and returns all of
 * its server-sent events in one body: stage, message, 12-character deltas, context use, then the
 * complete response.
 */
package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.Gson
import java.time.Instant
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the app's backend: chats, their messages, the streamed reply and the images a reply
 * names. A reply is built from the question's own words (no language model here), streamed as
 * server-sent events the way ReadStreamEvents reads them.
 */
class StandInChat(val id: Int, val owner: String, var title: String, var mode: String) {
    var firstMessage: String? = null
    val createdAt: String = Instant.now().toString()
    val messages = CopyOnWriteArrayList<Map<String, Any>>()
    val attachments = java.util.concurrent.ConcurrentHashMap<Int, ByteArray>()
}

internal val chatIds = AtomicInteger(100)

internal fun BackendStandIn.chatRoutes() {
    fun owned(call: BackendStandIn.Call, id: String) = chatStore[id.toInt()]?.takeIf { it.owner == call.login }
    fun message(role: String, content: String) =
        mapOf("id" to "m${chatIds.incrementAndGet()}", "role" to role, "content" to content, "created_at" to Instant.now().toString())

    route("GET", "api/chats") { c, _ ->
        val list = chatStore.values.filter { it.owner == c.login }.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "title" to it.title, "first_message" to it.firstMessage, "created_at" to it.createdAt,
                "message_count" to it.messages.size, "chat_mode" to it.mode)
        }
        ok("chats" to list)
    }
    route("POST", "api/chats") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val chat = StandInChat(chatIds.incrementAndGet(), login, c.body.str("title").ifEmpty { "New chat" }, c.body.str("chat_mode").ifEmpty { "chat" })
        chatStore[chat.id] = chat
        ok("chat_id" to chat.id)
    }
    route("GET", "api/chats/{id}") { c, p ->
        val chat = owned(c, p[0]) ?: return@route fail(404, "Chat not found")
        val limit = c.query["limit"]?.toIntOrNull() ?: 100
        ok("chat_id" to chat.id, "title" to chat.title, "messages" to chat.messages.takeLast(limit), "chat_mode" to chat.mode,
            "has_more" to (chat.messages.size > limit))
    }
    route("PUT", "api/chats/{id}") { c, p ->
        val chat = owned(c, p[0]) ?: return@route fail(404, "Chat not found")
        c.body.str("title").takeIf { it.isNotEmpty() }?.let { chat.title = it }
        c.body.str("first_message").takeIf { it.isNotEmpty() }?.let { chat.firstMessage = it }
        c.body.str("chat_mode").takeIf { it.isNotEmpty() }?.let { chat.mode = it }
        ok()
    }
    route("DELETE", "api/chats/{id}") { c, p ->
        if (owned(c, p[0]) == null) fail(404, "Chat not found") else ok().also { chatStore.remove(p[0].toInt()) }
    }
    route("POST", "api/chats/{id}/messages") { c, p ->
        val chat = owned(c, p[0]) ?: return@route fail(404, "Chat not found")
        chat.messages += message(c.body.str("role").ifEmpty { "user" }, c.body.str("content"))
        ok()
    }
    route("POST", "api/query/stream") { c, _ ->
        Thread.sleep(replyDelayMs)
        val chat = c.body.get("chat_id")?.asInt?.let { chatStore[it] }?.takeIf { it.owner == c.login }
            ?: return@route fail(404, "Chat not found")
        queries += c.body
        val reply = replyTo(c.body.str("query"))
        chat.messages += message("assistant", reply)
        val gson = Gson()
        val events = listOf(mapOf("stage" to "thinking"), mapOf("message" to "Consulting experts")) +
            reply.chunked(12).map { mapOf("delta" to it) } +
            mapOf("context_window" to mapOf("used" to chat.messages.sumOf { (it["content"] as String).length }, "limit" to 8192, "model" to "stand-in")) +
            mapOf("stage" to "complete", "response" to reply)
        BackendStandIn.Reply(200, BackendStandIn.Raw("text/event-stream", events.joinToString("") { "data: ${gson.toJson(it)}\n\n" }.toByteArray()))
    }
    route("GET", "api/system-agent/status") { _, _ -> ok("connected" to systemAgentConnected) }
    route("POST", "api/chats/{id}/attachments") { c, p ->
        val chat = owned(c, p[0]) ?: return@route fail(404, "Chat not found")
        val (fileName, bytes) = multipart(c.bytes)["file"] ?: return@route fail(400, "No file")
        val id = chatIds.incrementAndGet()
        chat.attachments[id] = bytes
        ok("attachment" to mapOf("id" to id, "file_name" to (fileName ?: "file"), "file_type" to (fileName?.substringAfterLast('.', "") ?: ""),
            "content_type" to (java.net.URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"), "analysis_text" to "${bytes.size} bytes"))
    }
    // Images a reply may name: a PNG drawn from the name, in a colour of its own.
    route("GET", "images/{name}.png") { _, p ->
        val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 8, 8, IntArray(64) { p[0].hashCode() }, 0, 8)
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        BackendStandIn.Reply(200, BackendStandIn.Raw("image/png", png))
    }
    // The device's product surfaces: each answers with what it was asked to do.
    route("POST", "api/product/{title}") { c, p ->
        val asked = c.body.str("action").ifEmpty { if (c.body.has("run")) "run" else c.body.toString() }
        BackendStandIn.Reply(200, BackendStandIn.Raw("text/plain", "${p[0]}: $asked done".toByteArray()))
    }
}

/**
 * A markdown reply made from the question: a heading, its longest words as bullets, a count, and
 * each link or markdown image the question names, cited back.
 */
fun replyTo(question: String): String {
    val words = Regex("\\p{L}+").findAll(question).map { it.value }.toList()
    val keys = words.distinct().sortedByDescending { it.length }.take(3)
    val cited = Regex("""!\[[^\]]*]\([^)\s]+\)|https?://[^\s)]+""").findAll(question).joinToString("") { "\n\nSee ${it.value}" }
    return "## About: ${keys.joinToString(" ")}\n" + keys.joinToString("\n") { "- $it" } + "\n\nYour question has **${words.size}** words." + cited
}
