package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.util.Base64
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the app's backend: live turns and their video sessions, agent task runs, task issues
 * and executions. There is no model here: a live reply is built from the transcript's words (and
 * the frame's size), a task run lists the workspace folder, if one is given, and plans steps from
 * the task's words.
 */
class StandInVideoSession(val id: Int, val owner: String, val title: String) {
    val createdAt: String = Instant.now().toString()
    val messages = CopyOnWriteArrayList<Map<String, Any>>()
}

class StandInTaskIssue(val id: String, val owner: String, val title: String, val description: String?) {
    @Volatile var status = "open"
    val createdAt: String = Instant.now().toString()
}

class StandInLive {
    val sessions = ConcurrentHashMap<Int, StandInVideoSession>()
    val issues = CopyOnWriteArrayList<StandInTaskIssue>()
    val executions = CopyOnWriteArrayList<Map<String, Any>>()
    /** Every body posted to api/live, in order. */
    val turns = CopyOnWriteArrayList<JsonObject>()
    val ids = AtomicInteger(0)
}

private val liveStates = Collections.synchronizedMap(WeakHashMap<BackendStandIn, StandInLive>())
val BackendStandIn.live: StandInLive get() = liveStates.getOrPut(this) { StandInLive() }

private fun words(text: String) = Regex("\\p{L}+").findAll(text).map { it.value }.toList()

internal fun BackendStandIn.liveRoutes() {
    fun ownedSession(call: BackendStandIn.Call, id: String) = live.sessions[id.toIntOrNull()]?.takeIf { it.owner == call.login }
    fun message(role: String, content: String) =
        mapOf("id" to "v${live.ids.incrementAndGet()}", "role" to role, "content" to content, "created_at" to Instant.now().toString())
    // The app reads a task error from a readable body: status "error" and its message.
    fun taskError(message: String) = BackendStandIn.Reply(200, mapOf("status" to "error", "message" to message))

    route("POST", "api/live") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val transcript = c.body.str("transcript")
        if (transcript.isEmpty()) return@route fail(400, "transcript is required")
        live.turns += c.body
        val voiceOnly = c.body.get("voice_only")?.asBoolean == true
        val newSession = c.body.get("new_session")?.asBoolean == true
        val session = c.body.get("video_session_id")?.asInt?.let { ownedSession(c, it.toString()) }?.takeUnless { newSession }
            ?: StandInVideoSession(live.ids.incrementAndGet(), login, (if (voiceOnly) "Voice: " else "") + transcript.take(40))
                .also { live.sessions[it.id] = it }
        // A voice-only turn carries no frame; any image sent with it is not looked at.
        val frame = c.body.str("image").takeIf { it.isNotEmpty() && !voiceOnly }?.let { Base64.getDecoder().decode(it) }
        val said = words(transcript)
        val keys = said.distinct().sortedByDescending { it.length }.take(2)
        val turn = session.messages.count { it["role"] == "user" } + 1
        val reply = buildString {
            append("You said ${said.size} words")
            if (keys.isNotEmpty()) append(", about ${keys.joinToString(" and ")}")
            if (frame != null) append("; the frame has ${frame.size} bytes")
            append(". Turn $turn.")
        }
        session.messages += message("user", transcript)
        session.messages += message("assistant", reply)
        ok("response" to reply, "video_session_id" to session.id)
    }
    route("GET", "api/video-sessions") { c, _ ->
        val list = live.sessions.values.filter { it.owner == c.login }.sortedByDescending { it.id }
            .map { mapOf("id" to it.id, "title" to it.title, "created_at" to it.createdAt) }
        ok("video_sessions" to list)
    }
    route("GET", "api/video-sessions/{id}") { c, p ->
        val session = ownedSession(c, p[0]) ?: return@route fail(404, "Session not found")
        ok("session_id" to session.id, "title" to session.title, "messages" to session.messages)
    }
    route("DELETE", "api/video-sessions/{id}") { c, p ->
        val session = ownedSession(c, p[0]) ?: return@route fail(404, "Session not found")
        live.sessions.remove(session.id)
        ok()
    }

    route("POST", "api/tasks/run-session") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val title = c.body.str("title")
        val description = c.body.str("description")
        val path = c.body.str("workspace_path")
        val workspace = File(path)
        when {
            title.isEmpty() -> return@route taskError("A task title is required")
            path.isNotEmpty() && !workspace.isDirectory -> return@route taskError("Workspace not found: $path")
        }
        val issue = live.issues.firstOrNull { it.owner == login && it.title.equals(title, ignoreCase = true) }
            ?: StandInTaskIssue("T-${live.ids.incrementAndGet()}", login, title, description.ifEmpty { null }).also { live.issues += it }
        val entries = workspace.list().orEmpty().sorted()
        val steps = listOfNotNull(path.ifEmpty { null }?.let { "Open ${workspace.name} (${entries.size} entries: ${entries.take(3).joinToString(", ")})" }) +
            words("$title $description").filter { it.length > 3 }.map { it.lowercase() }.distinct().take(3).map { "Work on \"$it\"" } +
            "Report the changes"
        val plan = "Plan for \"$title\":\n" + steps.mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n")
        issue.status = "done"
        val attempt = live.executions.count { it["issue_id"] == issue.id } + 1
        live.executions += mapOf("issue_id" to issue.id, "title" to title, "response" to plan, "attempt" to attempt, "created_at" to Instant.now().toString())
        ok("response" to plan, "issue_id" to issue.id)
    }
    route("GET", "api/tasks/executions") { c, _ ->
        val mine = live.issues.filter { it.owner == c.login }.map { it.id }.toSet()
        val wanted = c.query["issue_id"]
        ok("executions" to live.executions.filter { it["issue_id"] in mine && (wanted == null || it["issue_id"] == wanted) }.reversed())
    }
    route("GET", "api/tasks/issues") { c, _ ->
        val list = live.issues.filter { it.owner == c.login }.map {
            mapOf("id" to it.id, "title" to it.title, "status" to it.status, "description" to it.description, "labels" to emptyList<String>(), "created_at" to it.createdAt)
        }
        ok("issues" to list)
    }
    route("POST", "api/tasks/issues") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val title = c.body.str("title")
        if (title.isEmpty()) return@route fail(400, "A title is required")
        live.issues += StandInTaskIssue("T-${live.ids.incrementAndGet()}", login, title, c.body.str("description").ifEmpty { null })
        ok()
    }
}
