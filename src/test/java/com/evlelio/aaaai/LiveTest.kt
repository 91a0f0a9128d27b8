package com.evlelio.aaaai

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.evlelio.aaaai.stub.StandInVideoSession
import com.evlelio.aaaai.stub.live
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

class LiveTest : AppTestBase() {
    /**
     * Runs before the compose rule launches MainActivity; commit writes the preference
     * synchronously, so the switch is stored before the activity starts.
     */
    override fun beforeLaunch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Settings' "Voice input" switch, on.
        app.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("voice_input_enabled", true).commit()
    }

    /**
     * Opens an entry from the "More" menu; waitForIdle lets the new screen compose before the
     * caller looks for its text.
     */
    private fun open(entry: String) {
        compose.onNodeWithContentDescription("More").performClick()
        click(entry)
        compose.waitForIdle()
    }

    /** The recogniser hears [text] as a final result. */
    private fun hear(text: String) = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })

    /**
     * Reads only the most recently created TextToSpeech instance, so it reflects the engine of the
     * screen opened last.
     */
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText

    /**
     * The first run has no workspace and answers with a plan step on "tidy"; the second runs on a
     * temporary folder, and its listing must appear before the issue is shown as done and then
     * numbered #1.
     */
    @Test
    fun runsATaskOnAWorkspaceAfterSavingItAsAnIssue() {
        signIn()
        waitForText("Start a new chat")
        open("Tasks")
        compose.onNode(hasText("Task title") and hasSetTextAction()).performTextInput("Tidy the logs")
        click("Save as issue")
        waitForText("Tidy the logs · open")
        click("Run Task")
        waitForText("1. Work on \"tidy\"")
        // The folder holds exactly one file, so the expected listing "1 entries: app.log" is
        // fixed.
        val workspace = Files.createTempDirectory("ws").toFile().apply { resolve("app.log").writeText("x") }
        compose.onNode(hasText("Workspace path (optional)") and hasSetTextAction()).performTextInput(workspace.path)
        click("Run Task")
        waitForText("1. Open ${workspace.name} (1 entries: app.log)")
        waitForText("Tidy the logs · done")
        waitForText("Tidy the logs · #1")
        assertEquals(1, backend.live.issues.size)
    }

    /**
     * The first turn opens a session with no image even though a camera is listed; the second,
     * after a photo is picked, reuses that session's id and carries the photo's 300 bytes.
     */
    @Test
    fun liveSendsACameraFrameThenAChosenImageOnOneSessionAndSpeaksTheReplies() {
        // Registers camera 0 so the Live screen finds a camera and reports it ready.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        signIn()
        waitForText("Start a new chat")
        open("Live")
        waitForText("Camera ready, frame will be sent")
        click("Start Live")
        // Robolectric's TextToSpeech does not initialise on its own; firing onInit with SUCCESS
        // lets the screen speak replies.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        hear("what is on my desk")
        waitForText("Turn 1.")
        assertTrue(spoken().startsWith("You said 5 words"))
        assertFalse(File(app.cacheDir, "live_frame.jpg").exists())

        click("Choose Photo")
        val picked = File(app.cacheDir, "pick.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        val activity = shadowOf(compose.activity)
        // Answers the picker the activity started with a file URI, as a gallery app would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitForText("Remove Photo")
        hear("and this one")
        waitForText("the frame has 300 bytes. Turn 2.")
        assertTrue(spoken().endsWith("Turn 2."))
        // Destructuring throws unless at least two turns were recorded.
        val (first, second) = backend.live.turns
        assertTrue(first.get("new_session").asBoolean)
        assertNull(first.get("image"))
        // single() also proves both turns used one session, whose id the second turn sends.
        assertEquals(backend.live.sessions.keys.single(), second.get("video_session_id").asInt)
        assertFalse(second.get("new_session").asBoolean)
    }

    /**
     * The composer's microphone must start a recogniser, put its final result into the draft
     * field, and show a message for a network error.
     */
    @Test
    fun theComposerMicPutsWhatItHearsIntoTheDraftAndShowsItsErrors() {
        signIn()
        waitForText("Start a new chat")
        compose.onNodeWithContentDescription("Microphone").performClick()
        // A recogniser intent proves the mic started listening.
        assertNotNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent)
        hear("rockets in space")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription("chat.input"))).assert(hasText("rockets in space"))
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        waitForText("Check network for voice input")
    }

    /**
     * On each of the two live screens a no-match error shows its message and a heard result must
     * clear it; Close leaves the screen so the loop can open the next one from the More menu.
     */
    @Test
    fun aHeardResultClearsTheRecognizersErrorOnLiveAndVoiceLive() {
        val noMatch = "No speech recognized. Tap mic again."
        signIn()
        waitForText("Start a new chat")
        for (screen in listOf("Live", "Voice Live")) {
            open(screen)
            click("Start Live")
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
            waitForText(noMatch)
            hear("what is on my desk")
            waitForText("Turn 1.")
            assertFalse(shows(noMatch))
            compose.onNodeWithContentDescription("Close").performClick()
        }
    }

    /**
     * "tell me about volcanoes" has four words; the turn must be flagged voice_only and the
     * session titled "Voice: …".
     */
    @Test
    fun voiceLiveSendsVoiceOnlyTurnsSpeaksAndLogsThem() {
        signIn()
        waitForText("Start a new chat")
        open("Voice Live")
        click("Start Live")
        hear("tell me about volcanoes")
        waitForText("You said 4 words")
        assertTrue(spoken().contains("about volcanoes"))
        // Waits for both the heard text and the reply's "AAA AI" label to show on screen.
        waitFor { shows("tell me about volcanoes") && shows("AAA AI") }
        assertTrue(backend.live.turns.single().get("voice_only").asBoolean)
        assertTrue(backend.live.sessions.values.single().title.startsWith("Voice: "))
    }

    /**
     * A guest gets an answer on the device; no request path containing "api/live" shows the
     * backend was never asked.
     */
    @Test
    fun offlineVoiceLiveIsAnsweredOnTheDevice() {
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        open("Voice Live")
        click("Start Live")
        hear("who are you")
        waitForText("offline assistant")
        assertTrue(spoken().contains("offline assistant"))
        assertTrue(backend.requests.none { it.contains("api/live") })
    }

    @Test
    fun listsLiveSessionsFromTheSidebarOpensOneAndDeletesIt() {
        // Seeds two sessions for "ann", the default sign-in, each with one user message naming its
        // title, so opening one shows that message.
        listOf(1 to "Kitchen tour", 2 to "Garden walk").forEach { (id, title) ->
            backend.live.sessions[id] = StandInVideoSession(id, "ann", title).apply {
                messages += mapOf("id" to "m$id", "role" to "user", "content" to "what is in the $title")
            }
        }
        signIn()
        waitForText("Start a new chat")
        compose.onNodeWithContentDescription("Menu").performClick()
        click("Live Sessions")
        waitForText("Garden walk")
        click("Kitchen tour")
        waitForText("what is in the Kitchen tour")
        click("Delete session")
        waitFor { backend.live.sessions.keys == setOf(2) && !shows("Kitchen tour") }
        assertTrue(shows("Garden walk"))
    }
}
