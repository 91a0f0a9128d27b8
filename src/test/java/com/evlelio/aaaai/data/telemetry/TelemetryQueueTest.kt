/*
 * Tests TelemetryQueue's file-backed store. Events go into one events file and come out oldest
 * first in batches of 1 to 100; undecodable lines are skipped and purged when uploaded ids are
 * removed. Count and byte caps drop the oldest events and add them to the dropped count. The sync
 * state lives in its own file and resets when unreadable, and the device id lives in the prefs.
 */
package com.evlelio.aaaai.data.telemetry

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class TelemetryQueueTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Keeps strings in a map; booleans are not stored, so getBoolean always returns the default.
     */
    private class MapPrefs(val values: MutableMap<String, String> = mutableMapOf()) : TelemetryPrefs {
        override fun getString(key: String) = values[key]
        override fun putString(key: String, value: String) { values[key] = value }
        override fun getBoolean(key: String, defaultValue: Boolean) = defaultValue
        override fun putBoolean(key: String, value: Boolean) = Unit
    }

    /**
     * The fixed kind, name and timestamp make two events with the same id compare equal and give
     * every line the same byte length.
     */
    private fun event(id: String) =
        TelemetryEvent.create(kind = "chat_turn", name = "send", eventId = id, occurredAt = "2024-01-01T00:00:00Z")

    /**
     * The defaults cap the queue at 5,000 events and 1 MiB (1 shl 20 = 1,048,576 bytes).
     */
    private fun queue(dir: File, maxEvents: Int = 5_000, maxBytes: Long = 1L shl 20) =
        TelemetryQueue(dir, MapPrefs(), maxEvents, maxBytes)

    @Test
    fun readBatchReturnsOldestFirstWithLimitClampedTo1To100() = runBlocking {
        // The path does not exist yet; the appends and reads below need the queue to create it.
        val q = queue(File(tmp.root, "nested/dir"))
        assertTrue(q.readBatch().isEmpty)
        // Appends 101 events, e0 through e100.
        q.appendAll((0..100).map { event("e$it") })
        assertEquals(listOf(event("e0"), event("e1")), q.readBatch(2).events)
        // A limit of 0 is raised to 1, and a limit of 500 below is cut to 100.
        assertEquals(listOf("e0"), q.readBatch(0).eventIds)
        assertEquals(100, q.readBatch(500).size)
        assertEquals(101, q.count())
    }

    @Test
    fun undecodableLinesAreSkippedAndPurgedOnlyWhenSomethingIsRemoved() = runBlocking {
        val dir = tmp.newFolder()
        val q = queue(dir)
        q.append(event("e1"))
        // Appends a line that is not JSON and one whose event_id is empty; readBatch skips both.
        File(dir, TelemetryQueue.EVENTS_FILE).appendText("garbage\n{\"event_id\":\"\",\"kind\":\"x\"}\n")
        q.append(event("e2"))
        assertEquals(listOf("e1", "e2"), q.readBatch().eventIds)
        q.markUploaded(emptyList())
        q.markUploaded(listOf("unknown"))
        // Removing no ids, or only unknown ones, rewrites nothing, so all four lines remain, the
        // two bad ones included.
        assertEquals(4, q.count())
        q.markUploaded(listOf("e1"))
        // Removing e1 rewrites the file and purges the two bad lines, leaving e2 alone.
        assertEquals(1, q.count())
        assertEquals(listOf("e2"), q.readBatch().eventIds)
        q.clear()
        assertEquals(0, q.count())
    }

    @Test
    fun capsDropOldestEventsAndAddToDroppedCount() = runBlocking {
        val q = queue(tmp.newFolder(), maxEvents = 3)
        // Setting failureCount first shows that drops add to droppedEvents without resetting the
        // other fields.
        q.updateSyncState { it.copy(failureCount = 4) }
        (1..5).forEach { q.append(event("e$it")) }
        // With maxEvents 3, five appends drop e1 and e2.
        assertEquals(listOf("e3", "e4", "e5"), q.readBatch().eventIds)
        q.appendAll(listOf(event("e6"), event("e7")))
        assertEquals(listOf("e5", "e6", "e7"), q.readBatch().eventIds)
        // e6 and e7 push out e3 and e4, so the dropped count is 2 + 2 = 4.
        assertEquals(TelemetrySyncState(failureCount = 4, droppedEvents = 4), q.syncState())

        val dir = tmp.newFolder()
        queue(dir).append(event("b1"))
        // The file holds a single event, so its length is one line's size in bytes.
        val lineBytes = File(dir, TelemetryQueue.EVENTS_FILE).length()
        val byBytes = queue(dir, maxBytes = 2 * lineBytes + 1)
        (2..4).forEach { byBytes.append(event("b$it")) }
        // The cap fits two lines: b3 pushes out b1 and b4 pushes out b2, giving 2 dropped.
        assertEquals(listOf("b3", "b4"), byBytes.readBatch().eventIds)
        assertEquals(2L, byBytes.syncState().droppedEvents)
    }

    @Test
    fun syncStatePersistsAcrossInstancesAndResetsWhenUnreadable() = runBlocking {
        val dir = tmp.newFolder()
        val first = queue(dir)
        first.updateSyncState { it.copy(failureCount = it.failureCount + 1, lastHttpStatus = 503) }
        // updateSyncState returns the state it stored.
        val saved = first.updateSyncState { it.copy(failureCount = it.failureCount + 1, nextAttemptAtMs = 99L) }
        assertEquals(TelemetrySyncState(failureCount = 2, lastHttpStatus = 503, nextAttemptAtMs = 99L), saved)
        // A fresh queue on the same directory reads the state back from its file.
        assertEquals(saved, queue(dir).syncState())
        File(dir, TelemetryQueue.STATE_FILE).writeText("{not json")
        // A corrupt state file yields the default state instead of failing.
        assertEquals(TelemetrySyncState(), queue(dir).syncState())
    }

    @Test
    fun deviceIdIsGeneratedOnceAndReusedFromPrefs() {
        val prefs = MapPrefs()
        // The first call generates an id and stores it in the prefs.
        val id = TelemetryQueue(tmp.root, prefs).deviceId()
        assertEquals(id, prefs.values[TelemetryQueue.PREFS_DEVICE_ID_KEY])
        assertEquals(id, TelemetryQueue(tmp.root, prefs).deviceId())
        val stored = MapPrefs(mutableMapOf(TelemetryQueue.PREFS_DEVICE_ID_KEY to " abc "))
        // A stored id is trimmed before use.
        assertEquals("abc", TelemetryQueue(tmp.root, stored).deviceId())
        val blank = MapPrefs(mutableMapOf(TelemetryQueue.PREFS_DEVICE_ID_KEY to "  "))
        // A blank stored id counts as missing, so a new id is generated and written over it.
        val fresh = TelemetryQueue(tmp.root, blank).deviceId()
        assertNotEquals("", fresh.trim())
        assertEquals(fresh, blank.values[TelemetryQueue.PREFS_DEVICE_ID_KEY])
    }
}
