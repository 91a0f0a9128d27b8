/*
 * Tests two app-wide flows against the stub backend. In the first, recorded telemetry events are
 * uploaded into the backend's telemetryEvents when the app goes to the background, and nothing is
 * recorded or uploaded while the settings switch is off. In the second, a failed upload is retried
 * on a backoff schedule, driven by a hand-built TelemetryUploader with an injected post function
 * and clock. The push tests check that signing in registers the FCM token with the backend, that a
 * rotated token is registered again and cached, and that an incoming data message becomes a
 * notification whose tap intent carries its route.
 */
package com.evlelio.aaaai

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.evlelio.aaaai.data.telemetry.SharedPreferencesTelemetryPrefs
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.evlelio.aaaai.data.telemetry.TelemetryBackoff
import com.evlelio.aaaai.data.telemetry.TelemetryEvent
import com.evlelio.aaaai.data.telemetry.TelemetryQueue
import com.evlelio.aaaai.data.telemetry.TelemetryUploader
import com.evlelio.aaaai.stub.FcmStandIn
import com.evlelio.aaaai.util.PushTokenRegistrar
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TelemetryPushTest : AppTestBase() {
    /**
     * Runs before the activity launches. It reads the uploader from a static field named
     * "uploader" by reflection, so renaming that field or moving it off the class breaks this
     * hook.
     */
    override fun beforeLaunch() {
        // The app starts its telemetry before a test points it at the stand-in, so its first upload
        // went to the default host and backed off; upload once more, forced, to the stand-in.
        val uploader = SurfaceTelemetry::class.java.getDeclaredField("uploader").apply { isAccessible = true }.get(null)
        runBlocking { (uploader as TelemetryUploader).flush(force = true) }
    }

    /**
     * Matches on kind alone when chars is null. Otherwise the payload's "chars" must also match;
     * "one two three", for example, is sent as a chat_turn with chars 13.
     */
    private fun sent(kind: String, chars: Int? = null) = backend.telemetryEvents.any {
        it["kind"].asString == kind && (chars == null || it.getAsJsonObject("payload")?.get("chars")?.asInt == chars)
    }

    /**
     * Counts assistant messages across every chat in the stub store, so one more means a reply
     * arrived.
     */
    private fun replies() = backend.chatStore.values.sumOf { chat -> chat.messages.count { it["role"] == "assistant" } }

    /** Sends a message once the composer takes it, and waits for the reply. */
    private fun send(text: String) {
        val before = replies()
        // Targets the editable text node inside the chat.input container rather than the container
        // itself.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription("chat.input"))).performTextInput(text)
        // Waits for the Send button to become enabled, because clicking it while it is disabled
        // would send nothing.
        waitFor { compose.onAllNodes(hasContentDescription("Send") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor { replies() == before + 1 }
    }

    /**
     * Flips the telemetry switch through More, then Settings, then closes the sheet; the test
     * calls it once to switch telemetry off and once to switch it back on.
     */
    private fun toggleTelemetryInSettings() {
        compose.onNodeWithContentDescription("More").performClick()
        click("Settings")
        click("Product telemetry")
        compose.onNodeWithContentDescription("Close").performClick()
    }

    /** Moves the app to the background (the process lifecycle stops after its delay) and waits. */
    private fun inBackground(until: () -> Boolean = { false }) {
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        // Steps the main looper in 100 ms slices for up to 3 seconds. runCatching swallows the
        // timeout, so the default until, which is always false, simply waits the full 3 seconds.
        runCatching { compose.waitUntil(3_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); until() } }
        // Brings the activity back to the foreground so the next UI steps can act on it.
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    @Test
    fun eventsAreUploadedWhenTheAppGoesToTheBackgroundAndNotWhileSwitchedOff() {
        waitFor { sent("session_start") }
        signIn()
        waitForText("Start a new chat")
        send("one two three")
        inBackground { sent("chat_turn", 13) }
        assertTrue(sent("chat_turn", 13))
        send("kept back")
        toggleTelemetryInSettings()
        // The uploader's minute-long loop may have taken "kept back" up already; nothing goes up while off.
        val uploaded = backend.telemetryEvents.size
        send("not recorded at all")
        inBackground()
        // While telemetry is off, going to the background uploads nothing new.
        assertEquals(uploaded, backend.telemetryEvents.size)
        // Switched back on, what was queued goes up; what came while off was never recorded.
        toggleTelemetryInSettings()
        // "kept back" is 9 characters; "not recorded at all" is 19 and must never appear.
        waitFor { sent("chat_turn", 9) }
        assertFalse(sent("chat_turn", 19))
    }

    @Test
    fun aFailedUploadBacksOffAndKeepsItsEvents() = runBlocking {
        // Uses its own directory and preferences, so the app's live queue is untouched.
        val queue = TelemetryQueue(File(app.filesDir, "backoff"), SharedPreferencesTelemetryPrefs(app.getSharedPreferences("backoff", 0)))
        queue.appendAll(listOf(TelemetryEvent.create("error", "a"), TelemetryEvent.create("error", "b")))
        var now = 0L
        var code = 503
        val posts = mutableListOf<Int>()
        // The post function records each batch size and returns whatever code is current; nowMs
        // reads the local clock variable.
        val uploader = TelemetryUploader(queue, "session", "1", post = { posts += it.events.size; code }, nowMs = { now })
        // At time 0 the post returns 503, so both events stay queued and the next attempt is set
        // to delayMs(1).
        uploader.flush()
        assertEquals(2, queue.count())
        assertEquals(TelemetryBackoff.delayMs(1), queue.syncState().nextAttemptAtMs)
        now = TelemetryBackoff.delayMs(1) - 1
        // One millisecond before the deadline, flush does not post at all.
        uploader.flush()
        assertEquals(1, posts.size)
        now = TelemetryBackoff.delayMs(1)
        uploader.flush()
        // The second failure, at the deadline, schedules the next attempt at now plus delayMs(2).
        assertEquals(now + TelemetryBackoff.delayMs(2), queue.syncState().nextAttemptAtMs)
        code = 200
        now += TelemetryBackoff.delayMs(2)
        uploader.flush()
        // Three posts each carried both events; only the 200 response emptied the queue.
        assertEquals(listOf(2, 2, 2), posts)
        assertEquals(0, queue.count())
    }

    @Test
    fun aSignInRegistersTheDeviceTokenAndARotatedTokenIsRegisteredAgain() {
        // The expected record includes login "ann", so signIn must sign in as ann.
        fun registered(token: String) = backend.pushDevices.any {
            it == mapOf("token" to token, "platform" to "android", "bundle_id" to "com.evlelio.aaaai", "environment" to "production", "login" to "ann")
        }
        signIn()
        waitForText("Start a new chat")
        val fcm = FcmStandIn.current()
        // The token may still be null when this starts, so the test waits until it exists and is
        // registered.
        waitFor { fcm.token?.let(::registered) == true }
        val rotated = fcm.rotate()
        waitFor { registered(rotated) }
        // The rotated token also replaces the one cached locally.
        assertEquals(rotated, PushTokenRegistrar.cachedToken(app))
    }

    @Test
    fun aMessageBecomesANotificationThatOpensItsRoute() {
        // Grants the notification permission on the Robolectric shadow so the service is allowed
        // to post.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        waitForText("Start a new chat")
        // Builds and creates the messaging service directly and hands it a message, bypassing FCM
        // delivery.
        val service = Robolectric.buildService(PushMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("aaaai@fcm.googleapis.com").setData(mapOf("route" to "cards", "title" to "Card ready")).build())
        // single() fails if no notification, or more than one, was posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("aaaai_events", posted.channelId)
        assertEquals("Card ready", posted.extras.getString(Notification.EXTRA_TITLE))
        // The shadow exposes the intent wrapped in the notification's PendingIntent.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("cards", tap.getStringExtra("push_route"))
    }
}
