/*
 * Keeps a file-backed queue of telemetry events, one encoded event per line, plus a separate JSON
 * sync-state file. Each public suspend method switches to the IO dispatcher and holds one mutex
 * for all file access, and the private methods ending in Locked assume that mutex is already held.
 * Appends add lines and then drop the oldest lines to stay under the event and byte caps, adding
 * the drop count to the sync state. Uploading reads a batch from the head of the file, and
 * markUploaded later removes the listed ids by rewriting the file through a temp file and a move.
 */
package com.evlelio.aaaai.data.telemetry

import com.google.gson.Gson
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class TelemetryQueue(
    private val dir: File,
    private val prefs: TelemetryPrefs,
    private val maxEvents: Int = DEFAULT_MAX_EVENTS,
    private val maxBytes: Long = DEFAULT_MAX_BYTES,
    private val gson: Gson = Gson(),
) {

    private val eventsFile = File(dir, EVENTS_FILE)
    private val stateFile = File(dir, STATE_FILE)

    private val mutex = Mutex()

    /**
     * Volatile so the first unlocked check in deviceId sees a value published by another thread.
     */
    @Volatile
    private var cachedDeviceId: String? = null

    /** Approximate count maintained on append to avoid full rescans when possible. */
    private var knownLineCount: Int = -1

    /**
     * Uses double-checked locking, so at most one UUID is generated per instance; a missing or
     * whitespace-only stored id is replaced and saved to prefs.
     */
    fun deviceId(): String {
        cachedDeviceId?.let { return it }
        synchronized(this) {
            cachedDeviceId?.let { return it }
            val stored = prefs.getString(PREFS_DEVICE_ID_KEY)?.trim()
            val resolved = if (stored.isNullOrBlank()) {
                UUID.randomUUID().toString().also { prefs.putString(PREFS_DEVICE_ID_KEY, it) }
            } else {
                stored
            }
            cachedDeviceId = resolved
            return resolved
        }
    }

    suspend fun append(event: TelemetryEvent) = withContext(Dispatchers.IO) {
        mutex.withLock {
            ensureDir()
            appendLineLocked(TelemetryJson.encodeEvent(event))
            // The count is bumped only when it is already known; -1 stays -1 so that
            // enforceCapLocked recounts from the file.
            if (knownLineCount >= 0) knownLineCount++
            enforceCapLocked()
        }
    }

    suspend fun appendAll(events: List<TelemetryEvent>) = withContext(Dispatchers.IO) {
        mutex.withLock {
            ensureDir()
            events.forEach { appendLineLocked(TelemetryJson.encodeEvent(it)) }
            // Resets the count to unknown, which makes enforceCapLocked recount the whole file.
            knownLineCount = -1
            enforceCapLocked()
        }
    }

    suspend fun readBatch(limit: Int = MAX_BATCH): TelemetryBatch = withContext(Dispatchers.IO) {
        mutex.withLock { readBatchLocked(limit) }
    }

    suspend fun markUploaded(eventIds: Collection<String>) = withContext(Dispatchers.IO) {
        mutex.withLock {
            // An empty collection returns without reading the file.
            if (eventIds.isEmpty()) return@withLock
            removeLocked(eventIds.toSet())
        }
    }

    suspend fun syncState(): TelemetrySyncState = withContext(Dispatchers.IO) {
        mutex.withLock { readStateLocked() }
    }

    /**
     * The transform runs while the mutex is held, and kotlinx Mutex is not reentrant, so calling
     * other queue methods from it would suspend forever.
     */
    suspend fun updateSyncState(transform: (TelemetrySyncState) -> TelemetrySyncState): TelemetrySyncState =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val next = transform(readStateLocked())
                writeStateLocked(next)
                next
            }
        }

    suspend fun count(): Int = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Reads the whole file every time and counts non-blank lines, including lines that
            // fail to decode.
            if (!eventsFile.exists()) 0 else readAllLinesLocked().size
        }
    }

    suspend fun clear() = withContext(Dispatchers.IO) {
        mutex.withLock {
            rewriteLocked(emptyList())
            knownLineCount = 0
        }
    }

    private fun ensureDir() {
        if (!dir.exists()) dir.mkdirs()
    }

    private fun appendLineLocked(line: String) {
        eventsFile.appendText(line + '\n', Charsets.UTF_8)
        eventsFile.restrictPermissions()
    }

    private fun readBatchLocked(limit: Int): TelemetryBatch {
        if (!eventsFile.exists()) return TelemetryBatch(emptyList(), emptyList())
        // Clamps the request, so a limit of 0 becomes 1 and a limit of 500 becomes 100.
        val cap = limit.coerceIn(1, MAX_BATCH)
        val events = ArrayList<TelemetryEvent>(cap)
        val ids = ArrayList<String>(cap)
        // A read error returns whatever events were collected before it happened.
        try {
            eventsFile.useLines { lines ->
                for (line in lines) {
                    if (events.size >= cap) break
                    // Lines that decode to null are skipped here but stay in the file.
                    val event = TelemetryJson.decodeEvent(line) ?: continue
                    events.add(event)
                    ids.add(event.eventId)
                }
            }
        } catch (e: Exception) {
        }
        return TelemetryBatch(events, ids)
    }

    private fun removeLocked(uploadedIds: Set<String>) {
        if (!eventsFile.exists()) return
        try {
            val retained = ArrayList<String>()
            var removed = 0
            for (line in readAllLinesLocked()) {
                val id = TelemetryJson.decodeEvent(line)?.eventId
                if (id != null && id in uploadedIds) {
                    removed++
                } else {
                    // Lines that fail to decode are discarded too, but only when at least one id
                    // matched and the file is rewritten.
                    if (id != null) retained.add(line)
                }
            }
            // When no id matched, the file is left untouched.
            if (removed == 0) return
            rewriteLocked(retained)
            knownLineCount = retained.size
        } catch (e: Exception) {
        }
    }

    private fun enforceCapLocked() {
        if (!eventsFile.exists()) return
        // A count of -1 means unknown, so it is recomputed from the file before the caps are
        // checked.
        if (knownLineCount < 0) knownLineCount = countNonBlankLinesLocked()
        var bytes = eventsFile.length()
        if (knownLineCount <= maxEvents && bytes <= maxBytes) return
        val lines = readAllLinesLocked()
        if (lines.isEmpty()) {
            knownLineCount = 0
            return
        }
        var drop = 0
        // Drops from the oldest line and counts each line as its UTF-8 bytes plus one newline. For
        // example, with maxEvents 5000, 5003 lines and bytes under the cap, the loop drops 3.
        while (drop < lines.size && (lines.size - drop > maxEvents || bytes > maxBytes)) {
            bytes -= lines[drop].toByteArray(Charsets.UTF_8).size + 1L
            drop++
        }
        if (drop <= 0) return
        rewriteLocked(lines.drop(drop))
        knownLineCount = lines.size - drop
        // The dropped count is added to the persisted state, so overflow losses remain visible
        // after the rewrite.
        val state = readStateLocked()
        writeStateLocked(state.copy(droppedEvents = state.droppedEvents + drop))
    }

    private fun readAllLinesLocked(): List<String> =
        try {
            if (!eventsFile.exists()) emptyList()
            else eventsFile.readLines(Charsets.UTF_8).filterNot { it.isBlank() }
        } catch (e: Exception) {
            emptyList()
        }

    private fun countNonBlankLinesLocked(): Int = readAllLinesLocked().size

    private fun rewriteLocked(lines: List<String>) {
        ensureDir()
        // The temp file sits in the same directory as its target, so the move stays on the same
        // file system.
        val tmp = File(dir, "$EVENTS_FILE.tmp")
        try {
            tmp.bufferedWriter(Charsets.UTF_8).use { writer ->
                lines.forEach { line ->
                    writer.write(line)
                    writer.newLine()
                }
            }
            tmp.restrictPermissions()
            atomicReplace(tmp, eventsFile)
        } finally {
            // Removes the temp file if writing or the move threw before it could be renamed.
            if (tmp.exists()) tmp.delete()
        }
    }

    private fun readStateLocked(): TelemetrySyncState =
        try {
            if (!stateFile.exists()) TelemetrySyncState()
            else gson.fromJson(stateFile.readText(Charsets.UTF_8), TelemetrySyncState::class.java)
                ?: TelemetrySyncState()
        } catch (e: Exception) {
            TelemetrySyncState()
        }

    private fun writeStateLocked(state: TelemetrySyncState) {
        ensureDir()
        val tmp = File(dir, "$STATE_FILE.tmp")
        try {
            tmp.writeText(gson.toJson(state), Charsets.UTF_8)
            atomicReplace(tmp, stateFile)
        } finally {
            if (tmp.exists()) tmp.delete()
        }
    }

    private fun atomicReplace(tmp: File, target: File) {
        try {
            Files.move(
                tmp.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (e: Exception) {
            // Falls back to a plain replace when the atomic move is unsupported or fails.
            Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
    }

    /**
     * Clears read and write access for everyone, then grants it back to the owner only; any
     * failure is ignored.
     */
    private fun File.restrictPermissions() {
        try {
            setReadable(false, false)
            setReadable(true, true)
            setWritable(false, false)
            setWritable(true, true)
        } catch (e: Exception) {
        }
    }

    companion object {
        const val EVENTS_FILE = "events.jsonl"
        const val STATE_FILE = "sync_state.json"
        const val PREFS_DEVICE_ID_KEY = "android.telemetry.device_id"
        const val PREFS_ENABLED_KEY = "android.telemetry.enabled"
        const val DEFAULT_MAX_EVENTS = 5_000
        /**
         * 8 MiB.
         */
        const val DEFAULT_MAX_BYTES = 8L * 1024L * 1024L
        const val MAX_BATCH = 100
    }
}
