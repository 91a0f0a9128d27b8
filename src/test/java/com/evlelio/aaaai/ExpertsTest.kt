/*
 * Robolectric Compose UI tests for the expert screens, reached through the "More" menu and the
 * drawer. They cover managing the pool, editing an expert's provider and model, per-expert model
 * overrides, creating and editing dynamic experts, platform settings, cognitive history, memories
 * and world state. `preload` sends JSON straight to the backend for "ann" before `start()`, so
 * each screen opens on known data. Assertions read screen text, the drawer's active count and
 * `backend.requests`, a log of "METHOD path" strings.
 */
package com.evlelio.aaaai

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.evlelio.aaaai.stub.StandInChat
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpertsTest : AppTestBase() {
    private fun start() {
        signIn()
        waitForText("Start a new chat")
    }

    /**
     * Opens the overflow menu, then picks one of its entries by text.
     */
    private fun menu(entry: String) {
        compose.onNodeWithContentDescription("More").performClick()
        click(entry)
    }

    private fun openDrawer() = compose.onNodeWithContentDescription("Menu").performClick()

    /** Clicks [button] inside the row described as [row]. */
    private fun clickIn(row: String, button: String) =
        compose.onNode(hasText(button) and hasClickAction() and hasAnyAncestor(hasContentDescription(row))).run {
            // Scrolls first, because the row may lie below the visible part of a long sheet.
            performScrollTo()
            performClick()
        }

    /**
     * A labelled text field exposes its label as text, so this finds the field by label. It then
     * clears it before typing, which replaces any prefilled value.
     */
    private fun field(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).run {
        performTextClearance()
        performTextInput(text)
    }

    /** Sets up the stand-in's state for "ann" as another client would. */
    private fun preload(method: String, path: String, json: String) {
        // `doOutput` makes the connection send the JSON body. The 200 check stops the test at once
        // if the seed is refused.
        val http = URL("${backend.baseUrl}/$path").openConnection() as HttpURLConnection
        http.requestMethod = method
        http.doOutput = true
        http.setRequestProperty("X-User-Login", "ann")
        http.outputStream.use { it.write(json.toByteArray()) }
        assertEquals(200, http.responseCode)
    }

    @Test
    fun manageExpertsChangesThePoolAndTheSidebarCountFollows() {
        start()
        menu("Manage Experts")
        waitForText("search ×1")
        clickIn("math", "ADD")
        waitForText("math ×1")
        click("Scale Up")
        waitForText("Active experts: 6")
        click("Scale Down")
        waitForText("Active experts: 3")
        click("Toggle Auto-Scale")
        waitForText("Auto-Scale Experts: On")
        clickIn("coding", "Remove")
        // Remove takes the expert out of the pool, but its type stays listed.
        waitFor { !shows("coding ×") }
        clickIn("search", "REMOVE FOREVER")
        waitForText("Active experts: 1")
        // REMOVE FOREVER drops the whole row, leaving no node described as "search".
        assertTrue(shows("coding") && compose.onAllNodes(hasContentDescription("search")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("Close").performClick()
        openDrawer()
        // The drawer's active count follows the pool after the sheet closes.
        waitForText("1 active")
    }

    @Test
    fun editsOneExpertsProviderAndModel() {
        start()
        menu("Manage Experts")
        waitForText("ollama / llama3.2")
        clickIn("search", "Edit")
        waitForText("Edit Expert: search")
        waitForText("Ollama")
        click("Ollama")
        click("OpenAI")
        // Another provider starts at its first suggested model.
        click("gpt-4o")
        click("gpt-4o-mini")
        click("Save")
        // After saving, the row shows the new pair as "provider / model" in lower case, and the
        // sheet is closed.
        waitForText("openai / gpt-4o-mini")
        assertFalse(shows("Edit Expert"))
    }

    @Test
    fun expertModelSettingsSaveTheDefaultAndDropAnOverride() {
        // Seeds an override for math, so the sheet opens with one override row besides the
        // default.
        preload("PUT", "api/experts/settings", """{"experts":{"math":{"provider":"openai","model":"gpt-4o"}}}""")
        start()
        menu("Expert Model")
        waitForText("math: openai / gpt-4o")
        assertTrue(shows("Current: ollama / llama3.2"))
        clickIn("math", "Remove")
        // Opens the provider choice through the first clickable "—" node, after which the provider
        // names are listed.
        compose.onAllNodes(hasText("—") and hasClickAction()).onFirst().performClick()
        waitForText("Anthropic")
        click("Anthropic")
        click("claude-sonnet-4")
        click("claude-haiku-4")
        click("Save")
        waitFor { backend.requests.count { it == "PUT api/experts/settings" } == 2 }
        menu("Expert Model")
        waitForText("Current: anthropic / claude-haiku-4")
        // After reopening, the default has changed and the removed math override is gone.
        assertFalse(shows("math:"))
    }

    @Test
    fun createsACustomExpertAndRefusesAnEmptyId() {
        start()
        menu("Create Expert")
        field("Specialty", "Cooking")
        click("Create")
        waitForText("Expert ID and specialty are required")
        // With no ID the form shows its error and sends no create request.
        assertTrue(backend.requests.none { "dynamic-experts/create" in it })
        // The ID " Chef " is later shown as "chef". Focus areas "baking, ,sauces," come back as
        // "baking, sauces", with blanks dropped.
        field("Expert ID", " Chef ")
        field("Focus areas (comma-separated)", "baking, ,sauces,")
        click("Create")
        waitFor { !shows("Create Expert") }
        menu("View Created")
        waitForText("baking, sauces")
        assertTrue(shows("chef") && shows("Cooking"))
        compose.onNodeWithContentDescription("Close").performClick()
        openDrawer()
        waitForText("3 active")
    }

    @Test
    fun viewCreatedExpertsEditsTogglesAndDeletesAfterConfirmation() {
        // Seeds one dynamic expert "chef", so the list opens with a total of 1.
        preload("POST", "api/dynamic-experts/create", """{"expert_id":"chef","specialty":"Cooking","focus_areas":["baking"]}""")
        start()
        menu("View Created")
        waitForText("Dynamic Experts: On · Total: 1")
        waitForText("Cooking")
        clickIn("chef", "Edit")
        field("Specialty", "Pastry")
        field("Focus areas (comma-separated)", "bread, cakes")
        click("Save")
        waitFor { !shows("Edit Expert: chef") }
        waitForText("bread, cakes")
        assertTrue(shows("Pastry"))
        click("Toggle Auto-Create")
        waitForText("Dynamic Experts: Off")
        clickIn("chef", "Delete Expert")
        waitForText("Delete expert?")
        // Delete asks first, and only Remove in the confirmation removes the expert.
        click("Remove")
        waitForText("No dynamic experts yet")
    }

    @Test
    fun platformSettingsAreSavedAndReadBack() {
        start()
        menu("Platform Settings")
        val debate = hasText("Debate / Critique", substring = true) and isToggleable()
        waitForText("Debate / Critique")
        // The sheet takes the loaded settings when they arrive: edit after that.
        waitFor { "GET api/settings/platform" in backend.requests }
        // Seeing the GET in the log does not mean the response has reached the sheet yet. The
        // pause lets it arrive before the toggle is touched, so the loaded settings do not
        // overwrite the edit.
        Thread.sleep(300)
        compose.waitForIdle()
        compose.onNode(debate).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        field("Expert Scale Threshold", "5")
        click("Save Platform Settings")
        // Waits for the PUT and for the sheet to close.
        waitFor { backend.requests.contains("PUT api/settings/platform") && !shows("Debate / Critique") }
        menu("Platform Settings")
        // Reopening must fetch the settings again, so the values checked next come from the
        // server.
        waitFor { backend.requests.count { it == "GET api/settings/platform" } == 2 }
        compose.onNode(hasSetTextAction() and hasText("Expert Scale Threshold")).assert(hasText("5"))
        // Keeps retrying the assertion until the toggle reads as on.
        waitFor { runCatching { compose.onNode(debate).assertIsOn() }.isSuccess }
    }

    @Test
    fun cognitiveHistoryShowsDecisionsAndToggles() {
        // Turning scaling on and then adding math gives the history one observation and one
        // decision.
        preload("POST", "api/cognitive-scaling/toggle", """{"enabled":true}""")
        preload("POST", "api/experts/add", """{"expert_type":"math"}""")
        start()
        menu("Cognitive history")
        waitForText("add: math")
        assertTrue(shows("Cognitive Scaling: On") && shows("Observations: 1 · Decisions: 1"))
        click("Toggle Cognitive")
        waitForText("Cognitive Scaling: Off")
    }

    @Test
    fun memoriesAndWorldStateComeFromTheChats() {
        // The Memories and World State screens are expected to reflect this one chat's question
        // and answer.
        backend.chatStore[1] = StandInChat(1, "ann", "Rockets", "chat").also {
            it.messages += mapOf("id" to "q", "role" to "user", "content" to "How do rockets fly")
            it.messages += mapOf("id" to "a", "role" to "assistant", "content" to "They push gas backwards")
        }
        start()
        openDrawer()
        click("Memories")
        waitForText("They push gas backwards")
        compose.onNodeWithContentDescription("Close").performClick()
        openDrawer()
        click("World State")
        waitForText("1 chats, 1 remembered answers; 2 expert instances active (search, coding).")
        assertTrue(shows("Total: 1"))
    }
}
