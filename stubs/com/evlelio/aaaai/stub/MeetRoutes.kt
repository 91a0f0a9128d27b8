package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.Gson
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stand-in for the app's backend: the meetings page (`/meet`) that the app's WebView hosts, and its
 * exports. Each account's meetings and their notes live in memory; the page and the export answer
 * only the session cookie a sign-in set (the browser session the app shares with its WebView). The
 * page speaks the app's bridge: it posts JSON to `window.aaaaiNative` (export, download, copy, share,
 * closeReady) and offers `window.CollaborationNative` (prepareToClose, suspend) to the app.
 */
class StandInMeeting(val id: Int, val owner: String, val title: String) {
    val notes = CopyOnWriteArrayList<String>()

    /** The export's text, built from the notes. */
    fun export(): String = "$title\n${"=".repeat(title.length)}\n" + notes.joinToString("") { "- $it\n" } +
        "\n${notes.size} notes\n"
}

private val meetingStores = Collections.synchronizedMap(WeakHashMap<BackendStandIn, MutableMap<Int, StandInMeeting>>())

private val meetingIds = AtomicInteger(500)

/** This stand-in's meetings by id. */
val BackendStandIn.meetings: MutableMap<Int, StandInMeeting>
    get() = meetingStores.getOrPut(this) { ConcurrentHashMap() }

internal fun BackendStandIn.meetRoutes() {
    fun account(c: BackendStandIn.Call) = c.cookies["session"]?.let { sessions[it] }
    fun owned(c: BackendStandIn.Call, id: String) = id.toIntOrNull()?.let { meetings[it] }?.takeIf { it.owner == account(c) }

    route("GET", "meet") { c, _ ->
        val login = account(c) ?: return@route BackendStandIn.Reply(401, BackendStandIn.Raw("text/html", "<p>Sign in again.</p>".toByteArray()))
        val mine = meetings.values.filter { it.owner == login }.sortedBy { it.id }
            .associate { it.id.toString() to mapOf("title" to it.title, "notes" to it.notes.toList()) }
        BackendStandIn.Reply(200, BackendStandIn.Raw("text/html; charset=utf-8", page(login, Gson().toJson(mine)).toByteArray()))
    }
    route("POST", "api/collab/meetings") { c, _ ->
        val login = account(c) ?: return@route fail(401, "Not signed in")
        val meeting = StandInMeeting(meetingIds.incrementAndGet(), login, c.body.str("title").ifEmpty { "Meeting" })
        meetings[meeting.id] = meeting
        ok("id" to meeting.id)
    }
    route("POST", "api/collab/meetings/{id}/notes") { c, p ->
        val meeting = owned(c, p[0]) ?: return@route fail(404, "Meeting not found")
        c.body.str("text").takeIf { it.isNotEmpty() }?.let { meeting.notes += it } ?: return@route fail(400, "Empty note")
        ok("notes" to meeting.notes.size)
    }
    route("GET", "api/collab/meetings/{id}/download") { c, p ->
        if (account(c) == null) return@route fail(401, "Not signed in")
        val meeting = owned(c, p[0]) ?: return@route fail(404, "Meeting not found")
        BackendStandIn.Reply(200, BackendStandIn.Raw("text/plain; charset=utf-8", meeting.export().toByteArray()))
    }
}

/** The meetings page: its data inline as JSON (Gson escapes `<`), drawn by its own script. */
private fun page(login: String, meetingsJson: String) = """<!doctype html>
<html><head><meta name="viewport" content="width=device-width"><title>Meetings</title></head>
<body><h1>Meetings</h1><p id="who"></p>
<form id="new"><input name="title" placeholder="New meeting"><button>Start</button></form>
<button id="call">Join with camera and microphone</button> <input type="file" id="attach">
<ul id="list"></ul>
<script>
const meetings = $meetingsJson;
document.getElementById('who').textContent = ${Gson().toJson(login)};
const post = m => window.aaaaiNative && window.aaaaiNative.postMessage(JSON.stringify(m));
const link = id => location.origin + '/meet?meeting=' + id;
const send = (url, body) => fetch(url, {method: 'POST', credentials: 'same-origin',
  headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)}).then(() => location.reload());
const actions = {
  'Export notes': (id, m) => post({action: 'export', filename: m.title + '.txt', text: m.notes.join('\n')}),
  'Download': id => post({action: 'download', url: '/api/collab/meetings/' + id + '/download', filename: meetings[id].title + '.txt'}),
  'Copy link': id => post({action: 'copy', text: link(id)}),
  'Share': (id, m) => post({action: 'share', text: m.title + ': ' + link(id)}),
};
for (const [id, m] of Object.entries(meetings)) {
  const li = document.createElement('li');
  li.append(Object.assign(document.createElement('b'), {textContent: m.title}));
  const notes = document.createElement('ol');
  m.notes.forEach(n => notes.append(Object.assign(document.createElement('li'), {textContent: n})));
  const form = document.createElement('form');
  form.innerHTML = '<input name="text" placeholder="Add a note"><button>Add</button>';
  form.onsubmit = e => { e.preventDefault(); send('/api/collab/meetings/' + id + '/notes', {text: form.text.value}); };
  li.append(notes, form);
  for (const [label, act] of Object.entries(actions)) {
    li.append(Object.assign(document.createElement('button'), {textContent: label, onclick: () => act(id, m)}));
  }
  document.getElementById('list').append(li);
}
document.getElementById('new').onsubmit = e => { e.preventDefault(); send('/api/collab/meetings', {title: e.target.title.value}); };
let stream = null;
document.getElementById('call').onclick = async () => {
  stream = await navigator.mediaDevices.getUserMedia({video: true, audio: true});
};
window.CollaborationNative = {
  prepareToClose: async () => { stream?.getTracks().forEach(t => t.stop()); post({action: 'closeReady', canClose: true}); },
  suspend: () => stream?.getTracks().forEach(t => { t.enabled = false; }),
};
</script></body></html>
"""
