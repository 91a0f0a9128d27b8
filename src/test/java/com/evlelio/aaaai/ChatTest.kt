/*
 * Robolectric Compose UI tests of the core chat flows: the sidebar's date groups and search,
 * markdown rendering, creating and deleting chats, sending with a streamed reply, links, images,
 * background notifications, guest offline chats, agent mode and send errors. The `chat` helper
 * adds numbered chats with role/content messages to `backend.chatStore` before sign-in. `send`
 * types into the composer and taps Send. Assertions read the screen through `shows`/`waitForText`,
 * the backend's stored chats and request log, `OfflineChatPersistence` or the shadows of the app
 * and the notification manager.
 */
package com.evlelio.aaaai

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.evlelio.aaaai.data.api.ChatMessage
import com.evlelio.aaaai.data.api.ChatSession
import com.evlelio.aaaai.data.offline.OfflineChatPersistence
import com.evlelio.aaaai.stub.StandInChat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class ChatTest : AppTestBase() {
    /**
     * The id is the current store size plus one, so chats added in order get ids 1, 2, 3 and so
     * on. Message ids are "title-index". A chat with no messages gets a null `firstMessage`.
     */
    private fun chat(title: String, vararg messages: Pair<String, String>) =
        StandInChat(backend.chatStore.size + 1, "ann", title, "chat").also { chat ->
            chat.firstMessage = messages.firstOrNull()?.second
            messages.forEachIndexed { i, (role, content) -> chat.messages += mapOf("id" to "$title-$i", "role" to role, "content" to content) }
            backend.chatStore[chat.id] = chat
        }

    private fun send(text: String) {
        // The sidebar search field also accepts text, so the match is limited to the field under
        // `chat.input`.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription("chat.input"))).performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    private fun openDrawer() {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
    }

    @Test
    fun sidebarListsChatsInTodayAndEarlierAndSearchesTitles() {
        (1..6).forEach { chat("Topic $it", "user" to "question $it") }
        chat("Empty draft")
        signIn()
        waitForText("Start a new chat")
        openDrawer()
        waitForText("TODAY")
        assertTrue(shows("Topic 6") && shows("On"))
        // The "PREVIOUS 7 DAYS" header sits further down the drawer list, so the list scrolls to
        // it before checking that the empty chat is absent.
        compose.onNode(hasText("TODAY")).onParent().performScrollToNode(hasText("PREVIOUS 7 DAYS"))
        assertFalse(shows("Empty draft"))
        // The search field is the text field outside the composer. Typing "topic 1" must still
        // match "Topic 1", so the search ignores case.
        compose.onNode(hasSetTextAction() and !hasAnyAncestor(hasContentDescription("chat.input"))).performTextInput("topic 1")
        compose.waitForIdle()
        assertTrue(shows("Topic 1"))
        // While a search is active the date group headers are hidden.
        assertFalse(shows("PREVIOUS 7 DAYS"))
        // The main screen's list keeps every chat; the sidebar keeps only the match.
        assertEquals(1, compose.onAllNodes(hasText("Topic 4", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun opensAChatAndRendersItsMarkdown() {
        // The reply mixes a heading, a bullet, a table and a fenced block. The bullet must render
        // as "• first step".
        chat("Notes", "user" to "format it", "assistant" to "# Plan\n- first step\n\n| a | b |\n|---|---|\n| 1 | 2 |\n\n```kotlin\nval x = 1\n```")
        signIn()
        waitForText("Notes")
        compose.onAllNodes(hasText("Notes") and hasClickAction()).onFirst().performClick()
        waitForText("• first step")
        assertTrue(shows("Plan") && shows("val x = 1") && shows("format it"))
    }

    @Test
    fun startsANewChatAndDeletesOne() {
        chat("Old one", "user" to "hello there")
        signIn()
        waitForText("Old one")
        compose.onNodeWithContentDescription("Remove").performClick()
        // Deleting from the main list must empty the backend store and remove the row from the
        // screen.
        waitFor { backend.chatStore.isEmpty() && !shows("Old one") }
        openDrawer()
        compose.onNodeWithContentDescription("New chat").performClick()
        // New chat creates a server chat right away, before any message is sent.
        waitFor { backend.chatStore.size == 1 }
        waitForText("Chat with your experts")
    }

    @Test
    fun sendsAMessageAndTheReplyStreamsIntoTheChat() {
        signIn()
        waitForText("Start a new chat")
        // With an empty composer the Send button stays disabled.
        compose.onNodeWithContentDescription("Send").assertIsNotEnabled()
        send("How do rockets fly in space")
        waitForText("About: rockets")
        val chat = backend.chatStore.values.single()
        assertEquals("How do rockets fly in space", chat.firstMessage)
        // The backend keeps exactly the user message and then the assistant reply.
        assertEquals(listOf("user", "assistant"), chat.messages.map { it["role"] })
        assertTrue(shows("How do rockets fly in space") && shows("6"))
    }

    @Test
    fun aTapOnALinkInAReplyOpensIt() {
        signIn()
        waitForText("Start a new chat")
        send("What is on https://example.org/rockets")
        waitForText("See https://example.org/rockets")
        // The link is a clickable child of the reply text. It is pressed through its semantics
        // action, and the app must then start `ACTION_VIEW` on the bare URL.
        compose.onNode(hasClickAction() and hasParent(hasText("See https://example.org/rockets", substring = true)))
            .performSemanticsAction(SemanticsActions.OnClick)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/rockets", opened.dataString)
    }

    @Test
    fun anImageInAReplyIsLoadedAndItsAltTextStaysWhenItCannotBe() {
        signIn()
        waitForText("Start a new chat")
        send("Compare ![Kitten](${backend.baseUrl}/images/kitten.png) with ![Puppy](${backend.baseUrl}/images/puppy.gif)")
        // Waits until the kitten image is drawn with its alt text as the description and the gif
        // has at least been requested.
        waitFor { compose.onAllNodes(hasContentDescription("Kitten")).fetchSemanticsNodes().isNotEmpty() && "GET images/puppy.gif" in backend.requests }
        // A loaded image shows no alt text, while the image that fails keeps "Puppy" visible as
        // text.
        assertFalse(compose.onAllNodes(hasText("Kitten")).fetchSemanticsNodes().isNotEmpty())
        assertTrue(compose.onAllNodes(hasText("Puppy")).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun aReplyCompletedInTheBackgroundPostsANotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        signIn()
        waitForText("Start a new chat")
        // The reply is delayed by 1500 ms, so it finishes after the activity has dropped to
        // `CREATED`.
        backend.replyDelayMs = 1_500
        send("Is the sky blue")
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        compose.waitUntil(10_000) {
            // Each poll moves the main looper 100 ms forward, so the delayed reply and the
            // notification can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(manager).allNotifications.isNotEmpty()
        }
        assertTrue(shadowOf(manager).allNotifications.single().extras.getString("android.text")!!.contains("About:"))
    }

    @Test
    fun offlineChatIsAnsweredOnTheDeviceAndKept() {
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        send("who are you")
        // The guest chat is saved on the device. `load()` returns it once both the question and
        // the answer are stored.
        waitFor { OfflineChatPersistence(app).load()?.messages?.size == 2 }
        assertEquals("who are you", OfflineChatPersistence(app).load()!!.messages.first().second)
        // No chat or query request may reach the server while offline.
        assertTrue(backend.requests.none { it.contains("chats") || it.contains("query") })
        waitForText("who are you")
    }

    @Test
    fun aChatStartedInAgentModeKeepsItsModeAndTitle() {
        signIn()
        waitForText("Start a new chat")
        click("Agent")
        waitForText("One agent with local tools")
        click("Inspect this workspace")
        compose.onNodeWithContentDescription("Send").performClick()
        // Waits for both messages before reading `mode` and `title`, which are filled in when the
        // chat is created.
        waitFor { backend.chatStore.values.singleOrNull()?.messages?.size == 2 }
        val chat = backend.chatStore.values.single()
        assertEquals("agent_task", chat.mode)
        assertEquals("Inspect this workspace", chat.title)
        assertNotNull(chat.firstMessage)
    }

    @Test
    fun aStoredGuestChatStaysOutOfASignedInAccount() {
        // A guest chat saved with id -1 before sign-in must not be mixed into the signed-in
        // account's list.
        OfflineChatPersistence(app).save(ChatSession(-1, "Guest question", "Guest question"), listOf(ChatMessage("g", "user", "Guest question")))
        chat("Mine", "user" to "my question")
        signIn()
        waitForText("Mine")
        assertFalse(shows("Guest question"))
    }

    @Test
    fun offlineRepliesNameTheChosenTextModel() {
        // The selected offline model id decides the model name in the local reply.
        app.offlineModelStore.setSelectedLLM("qwen3_0_6b_4bit")
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        send("which model is this")
        waitForText("I'm running Qwen3 0.6B locally")
    }

    @Test
    fun aFailedSendShowsItsErrorUntilDismissed() {
        chat("Gone", "user" to "old question")
        signIn()
        waitForText("Gone")
        compose.onAllNodes(hasText("Gone") and hasClickAction()).onFirst().performClick()
        // The chat is deleted on the server meanwhile, so the stand-in refuses the send.
        backend.chatStore.clear()
        send("Are you there")
        // The error stays on screen until `OK` is pressed.
        waitForText("Reply failed (404)")
        click("OK")
        compose.waitForIdle()
        assertFalse(shows("Reply failed"))
    }
}
