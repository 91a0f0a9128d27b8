package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.JsonObject
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the app's backend: notes, kept in memory per login for one run, and voice notes
 * whose multipart upload is parsed, keeping the audio bytes (served back as the note's audio) and
 * the client's transcript. A voice note without a title is titled from its transcript's words.
 */
class StandInNote(val id: Int, val owner: String, var title: String, var content: String, val createdAt: String = Instant.now().toString()) {
    var pinned = false
    var updatedAt = createdAt
    var transcript: String? = null
    var source: String? = null
    var language: String? = null
    var audio: ByteArray? = null

    fun json() = mapOf(
        "id" to id, "title" to title, "content" to content, "transcript" to transcript, "source" to source,
        "audio_object_key" to audio?.let { "notes/$id.m4a" }, "calendar_date" to createdAt.take(10), "is_pinned" to pinned,
        "created_at" to createdAt, "updated_at" to updatedAt, "content_language" to language
    )
}

private val noteIds = AtomicInteger(0)
private val noteStores = Collections.synchronizedMap(WeakHashMap<BackendStandIn, ConcurrentHashMap<Int, StandInNote>>())

/** This stand-in's notes by id. */
val BackendStandIn.noteStore: ConcurrentHashMap<Int, StandInNote> get() = noteStores.getOrPut(this) { ConcurrentHashMap() }

/** Adds a note as the app's user would have written it earlier. */
fun BackendStandIn.addNote(owner: String, title: String, content: String, createdAt: Instant = Instant.now()) =
    StandInNote(noteIds.incrementAndGet(), owner, title, content, createdAt.toString()).also { noteStore[it.id] = it }

/** The parts of a multipart/form-data body by name: file name (null for a field) and bytes. */
internal fun multipart(data: ByteArray): Map<String, Pair<String?, ByteArray>> {
    // One char per byte, so the parts' bytes come back unchanged.
    val text = String(data, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n")
    return text.split(boundary).filter { it.startsWith("\r\n") }.associate { part ->
        val headers = part.substringBefore("\r\n\r\n")
        val name = Regex("; name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
        val fileName = Regex("; filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
        name to (fileName to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

/** A field as it was sent, untrimmed. */
private fun JsonObject.raw(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

internal fun BackendStandIn.noteRoutes() {
    fun owned(call: BackendStandIn.Call, id: String) = noteStore[id.toInt()]?.takeIf { it.owner == call.login }

    route("GET", "api/notes") { c, _ ->
        val limit = c.query["limit"]?.toIntOrNull() ?: 100
        val notes = noteStore.values.filter { it.owner == c.login }
            .sortedWith(compareByDescending<StandInNote> { it.pinned }.thenByDescending { it.createdAt })
        ok("notes" to notes.take(limit).map { it.json() })
    }
    route("POST", "api/notes") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        ok("note" to addNote(login, c.body.raw("title"), c.body.raw("content")).json())
    }
    route("PUT", "api/notes/{id}") { c, p ->
        val note = owned(c, p[0]) ?: return@route fail(404, "Note not found")
        if (c.body.has("title")) note.title = c.body.raw("title")
        if (c.body.has("content")) note.content = c.body.raw("content")
        if (c.body.has("is_pinned")) note.pinned = c.body.str("is_pinned") == "true"
        note.updatedAt = Instant.now().toString()
        ok("note" to note.json())
    }
    route("DELETE", "api/notes/{id}") { c, p ->
        if (owned(c, p[0]) == null) fail(404, "Note not found") else ok().also { noteStore.remove(p[0].toInt()) }
    }
    route("POST", "api/notes/voice") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val parts = multipart(c.bytes)
        val audio = parts["file"]?.takeIf { it.first != null && it.second.isNotEmpty() }?.second
            ?: return@route fail(400, "No audio file")
        fun field(name: String) = parts[name]?.second?.toString(Charsets.UTF_8)?.trim().orEmpty()
        val transcript = field("client_transcript")
        val title = field("title").ifEmpty { transcript.split(Regex("\\s+")).take(6).joinToString(" ").ifEmpty { "Voice note" } }
        val note = addNote(login, title, transcript)
        note.transcript = transcript
        note.source = field("source")
        note.language = field("ui_lang")
        note.audio = audio
        ok("note" to note.json())
    }
    route("GET", "api/notes/{id}/audio") { c, p ->
        val audio = owned(c, p[0])?.audio ?: return@route fail(404, "No audio for this note")
        BackendStandIn.Reply(200, BackendStandIn.Raw("audio/mp4", audio))
    }
}
