package com.evlelio.aaaai

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evlelio.aaaai.stub.addNote
import com.evlelio.aaaai.stub.noteStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

class NotesTest : AppTestBase() {
    private fun openNotes() {
        signIn()
        waitForText("Start a new chat")
        compose.onNodeWithContentDescription("More").performClick()
        click("Notes")
        waitForText("Quick note")
    }

    private fun tap(description: String) = compose.onNodeWithContentDescription(description).performClick()

    /** The field labelled [label], its text replaced by [text]. */
    private fun edit(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).run {
        performTextClearance()
        performTextInput(text)
    }

    private fun showsIcon(description: String) = compose.onAllNodes(hasContentDescription(description)).fetchSemanticsNodes().isNotEmpty()

    private fun recordings() = app.cacheDir.listFiles { f -> f.name.startsWith("voice_note_") }.orEmpty().toList()

    @Test
    fun listsTheSelectedDaysNotesUnderTheWeekStripRefreshesAndGoesBack() {
        backend.addNote("ann", "Groceries", "milk and bread")
        backend.addNote("ann", "Old plan", "from last week", Instant.now().minus(7, ChronoUnit.DAYS))
        openNotes()
        waitForText("Groceries")
        assertFalse(shows("Old plan"))
        tap("Previous week")
        compose.onNode(hasText("${LocalDate.now().minusDays(7).dayOfMonth}") and hasClickAction()).performClick()
        waitForText("Old plan")
        assertFalse(shows("Groceries"))
        click("Today")
        waitForText("Groceries")
        backend.addNote("ann", "Written elsewhere", "")
        tap("Refresh")
        waitForText("Written elsewhere")
        tap("Back")
        waitFor { !shows("Quick note") }
    }

    @Test
    fun aQuickNoteIsSentTrimmedAndABlankOneIsNotSent() {
        openNotes()
        edit("Quick note", "   ")
        tap("Add note")
        compose.waitForIdle()
        assertFalse(backend.requests.contains("POST api/notes"))
        edit("Quick note", "  Buy milk  ")
        tap("Add note")
        waitForText("Buy milk")
        assertEquals(listOf("" to "Buy milk"), backend.noteStore.values.map { it.title to it.content })
    }

    @Test
    fun editsPinsAndDeletesNotes() {
        val note = backend.addNote("ann", "Draft idea", "first thought")
        backend.addNote("ann", "Scratch", "")
        openNotes()
        waitForText("Scratch")
        compose.onNode(hasText("Scratch") and hasClickAction()).onChildren().filterToOne(hasContentDescription("Delete")).performClick()
        waitFor { backend.noteStore.size == 1 && !shows("Scratch") }
        click("Draft idea")
        edit("Title", "Final idea")
        edit("Note", "second thought")
        tap("Pin")
        click("Save")
        waitFor { note.title == "Final idea" && note.content == "second thought" && note.pinned }
        waitFor { showsIcon("Pinned") && !shows("Delete Note") }
        click("Final idea")
        click("Delete Note")
        waitFor { backend.noteStore.isEmpty() && !shows("Final idea") }
    }

    @Test
    fun recordsAVoiceNoteWithItsLiveTranscriptAndPlaysItsAudio() {
        openNotes()
        tap("Voice Note")
        tap("Record")
        assertTrue(recordings().isEmpty()) // no microphone permission yet
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        tap("Record")
        assertEquals(1, recordings().size)
        click("Cancel")
        assertTrue(recordings().isEmpty() && backend.requests.none { it.endsWith("voice") })

        tap("Voice Note")
        tap("Record")
        val heard = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("call the dentist at five")) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard)
        waitForText("call the dentist at five")
        // The test plays the microphone: Robolectric's recorder writes no sound.
        val audio = byteArrayOf(0, -1, 13, 10, 45, 45, 7, 13, 10)
        recordings().single().writeBytes(audio)
        tap("Stop and save")
        waitFor { backend.noteStore.size == 1 && showsIcon("Has audio") }
        val note = backend.noteStore.values.single()
        assertArrayEquals(audio, note.audio)
        assertEquals(listOf("call the dentist at five", "en", "android"), listOf(note.transcript, note.language, note.source))
        assertTrue(recordings().isEmpty())

        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        click("call the dentist at five")
        tap("Play")
        waitFor { players.isNotEmpty() }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertArrayEquals(audio, File(app.cacheDir, "note_${note.id}.m4a").readBytes())
    }
}
