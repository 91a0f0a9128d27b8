/*
 * Robolectric Compose UI tests for the chat extras: file and camera attachments, message
 * annotations, mermaid diagrams, generated images, composer toggles, device tools and the context
 * window. Each test first puts data in `backend.chatStore`, then signs in or continues as a guest.
 * It then drives the screen through the `compose` rule and checks the result on the backend, the
 * clipboard, the latest toast or the intents the activity started. `openChatWith` builds chat 1
 * with one question and one reply and opens it. `plusMenu` opens the attach menu and picks an
 * entry from it.
 */
package com.evlelio.aaaai

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.evlelio.aaaai.stub.MediaStoreStandIn
import com.evlelio.aaaai.stub.StandInChat
import com.evlelio.aaaai.stub.settings
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ChatExtrasTest : AppTestBase() {
    /**
     * Looks up the system clipboard on each read, so every `Copy` assertion sees the clip set by
     * the latest click.
     */
    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)!!

    /**
     * Creates chat 1 for "ann" with the user line "show me" followed by the assistant reply. The
     * chat must be in the store before `signIn()` so that it appears in the list. A null `image`
     * adds no extra key, while any other value is stored under `generated_image_base64` on the
     * reply.
     */
    private fun openChatWith(reply: String, image: String? = null) {
        val chat = StandInChat(1, "ann", "Shown", "chat")
        chat.firstMessage = "show me"
        chat.messages += mapOf("id" to "q", "role" to "user", "content" to "show me")
        chat.messages += mapOf("id" to "a", "role" to "assistant", "content" to reply) + (image?.let { mapOf("generated_image_base64" to it) } ?: emptyMap())
        backend.chatStore[1] = chat
        signIn()
        waitForText("Shown")
        // More than one node can carry the title, so this clicks the first one that has a click
        // action.
        compose.onAllNodes(hasText("Shown") and hasClickAction()).onFirst().performClick()
        waitForText("show me")
    }

    private fun plusMenu(entry: String) {
        // The menu is opened only when the entry is not already visible. This lets two calls run
        // back to back whether or not the menu stayed open after the last pick.
        if (!shows(entry)) compose.onNodeWithContentDescription("Attach files").performClick()
        compose.waitForIdle()
        click(entry)
        compose.waitForIdle()
    }

    /** Clicks through the node's action: a WebView above it takes the injected touches here. */
    private fun press(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes.
     * `savesAGeneratedImageToThePhotoLibrary` compares two separate calls, so the same size must
     * encode to identical bytes.
     */
    private fun png(width: Int, height: Int) =
        ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    @Test
    fun attachesAPickedFileToTheChat() {
        signIn()
        waitForText("Start a new chat")
        val file = File(app.filesDir, "report.txt").apply { writeText("quarterly numbers") }
        plusMenu("Attach files")
        // Takes the picker intent the app launched, then hands back a `file:` URI as if the user
        // had picked `report.txt`.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Waits until the single chat on the backend holds an attachment, so the upload has
        // finished before its bytes are compared.
        waitFor { backend.chatStore.values.singleOrNull()?.attachments?.isNotEmpty() == true }
        waitForText("report.txt")
        assertEquals("quarterly numbers", String(backend.chatStore.values.single().attachments.values.single()))
    }

    @Test
    fun aCameraPhotoIsKeptOnTheDeviceOffline() {
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        plusMenu("Camera")
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        // The camera is expected to write to the URI passed in `EXTRA_OUTPUT`. The test places a
        // 2048×1024 PNG under that URI's last path segment in `cacheDir`.
        val photo = File(app.cacheDir, request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.lastPathSegment!!)
        photo.writeBytes(png(2048, 1024))
        // A camera result carries no data intent, so the app has to read the file it named itself.
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitForText("camera.jpg")
        // The temporary photo must be gone and no request may mention attachments, so the guest's
        // photo never reaches the server.
        assertFalse(photo.exists())
        assertTrue(backend.requests.none { it.contains("attachments") })
    }

    /** Annotates "The answer is 42" with a comment (long press) and opens the annotator (one swipe that moves twice inside the right edge). */
    private fun annotateTheAnswerAndOpenTheAnnotator() {
        compose.onAllNodes(hasText("The answer is 42", substring = true)).onFirst().performTouchInput { longClick() }
        compose.waitForIdle()
        compose.onNode(hasSetTextAction() and hasContentDescription("annotation.input")).performTextInput("check this")
        click("Save")
        waitForText("The answer is 42")
        // The first move goes past the touch slop by 11 px, so the gesture counts as a drag rather
        // than a tap. The second move adds 11 px more, for (touchSlop + 22) px to the left
        // starting from the right edge.
        compose.onRoot().performTouchInput { down(Offset(right, centerY)); moveBy(Offset(-viewConfiguration.touchSlop - 11f, 0f)); moveBy(Offset(-11f, 0f)); up() }
        waitForText("COMMENT: check this")
    }

    @Test
    fun annotatesAMessageAndCopiesTheAnnotations() {
        openChatWith("The answer is 42")
        waitForText("The answer is 42")
        annotateTheAnswerAndOpenTheAnnotator()
        click("Copy")
        // Expected format: a header naming the type and message position (the reply is the chat's
        // second message), then the quoted text after "> ", then the comment.
        assertEquals("[COMMENT] message 2\n> The answer is 42\ncheck this", clipboard.primaryClip!!.getItemAt(0).text)
        click("Remove")
        compose.waitForIdle()
        assertFalse(shows("COMMENT: check this"))
    }

    @Test
    fun theAnnotatorShowsAndCopiesOnlyTheOpenChatsAnnotations() {
        // Chat 2 is stored before chat 1 is opened, so the drawer can switch to it while the
        // annotation on chat 1 still exists.
        backend.chatStore[2] = StandInChat(2, "ann", "Other", "chat").also { it.messages += mapOf("id" to "o", "role" to "user", "content" to "other words") }
        openChatWith("The answer is 42")
        waitForText("The answer is 42")
        annotateTheAnswerAndOpenTheAnnotator()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
        click("Other")
        waitForText("other words")
        assertFalse(shows("COMMENT: check this"))
        click("Copy")
        // Copying with no annotations in the open chat puts an empty string on the clipboard.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aMermaidDiagramCanBeCopiedSavedAndShared() {
        // Registers `MediaStoreStandIn` under the "media" authority, so photo saves land in its
        // `saved` list.
        val photos = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        openChatWith("```mermaid\ngraph TD; A-->B\n```")
        waitForText("Copy code")
        press("Copy code")
        assertEquals("graph TD; A-->B", clipboard.primaryClip!!.getItemAt(0).text.toString())
        press("Save PNG")
        assertEquals("Saved to Photos", ShadowToast.getTextOfLatestToast())
        assertTrue(photos.saved.single().length() > 0)
        press("Share")
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // Share starts a chooser. The real send intent is carried in its `EXTRA_INTENT`, and the
        // image is handed over through a file provider URI.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", send.type)
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString().contains("fileprovider"))
    }

    @Test
    fun savesAGeneratedImageToThePhotoLibrary() {
        val photos = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // `NO_WRAP` keeps the base64 on one line inside the reply field.
        openChatWith("Here it is", Base64.encodeToString(png(4, 4), Base64.NO_WRAP))
        waitForText("Save to Photos")
        press("Save to Photos")
        assertEquals("Saved to Photos", ShadowToast.getTextOfLatestToast())
        // The saved file must equal a fresh encoding of the same 4×4 bitmap byte for byte.
        assertTrue(photos.saved.single().readBytes().contentEquals(png(4, 4)))
    }

    @Test
    fun composerTogglesReachTheRequestAndThePreferences() {
        signIn()
        waitForText("Start a new chat")
        plusMenu("Extended thinking")
        plusMenu("Final answer mode")
        // Final answer mode is stored for "ann" as `human_like_mode`, so the toggle reaches the
        // saved preferences before any message is sent.
        waitFor { backend.settings.uiPreferences["ann"]?.get("human_like_mode") == true }
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription("chat.input"))).performTextInput("Why is ice slippery")
        compose.onNodeWithContentDescription("Send").performClick()
        waitFor { backend.queries.isNotEmpty() }
        // Both flags must be present on the one query the send produced.
        assertTrue(backend.queries.single().get("extended_thinking").asBoolean && backend.queries.single().get("human_like_mode").asBoolean)
        plusMenu("Offline mode")
        // Offline mode changes the app-wide `offlineModeManager` state directly.
        assertTrue(app.offlineModeManager.isOfflineMode.value)
    }

    @Test
    fun deviceToolsPrefillAndRunThroughTheComposer() {
        signIn()
        waitForText("Start a new chat")
        plusMenu("Device Tools")
        // `Open` on the first tool prefills the composer with that tool's text, and `Run` then
        // executes the tool.
        compose.onAllNodesWithText("Open").onFirst().performClick()
        waitForText("Use product surface ingest-rex-skill (/api/product/ingest-rex-skill)")
        plusMenu("Device Tools")
        compose.onAllNodesWithText("Run").onFirst().performClick()
        waitForText("ingest-rex-skill: run done")
    }

    @Test
    fun theContextWindowShowsAfterAReply() {
        signIn()
        waitForText("Start a new chat")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription("chat.input"))).performTextInput("Count the planets")
        compose.onNodeWithContentDescription("Send").performClick()
        // Waits until the context counter appears after the reply arrives.
        waitForText("/8192")
    }
}
