/*
 * Pins down how ChatRunMode parses API values and picks localized labels, hints and prompts.
 * Parsing trims and ignores case and falls back to CHAT; text is Russian only for the exact code
 * "ru".
 */
package com.evlelio.aaaai.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class ChatRunModeTest {

    @Test
    fun fromApiNormalizesInputAndFallsBackToChat() {
        // Every entry survives a round trip through its own apiValue.
        ChatRunMode.entries.forEach { assertEquals(it, ChatRunMode.fromApi(it.apiValue)) }
        // Surrounding whitespace and mixed case are tolerated.
        assertEquals(ChatRunMode.AGENT_TEAM, ChatRunMode.fromApi(" Agent_Team "))
        assertEquals(ChatRunMode.AGENT_TASK, ChatRunMode.fromApi("AGENT_TASK\n"))
        listOf(null, "", "   ", "agent-task", "agent", "team").forEach {
            // The input is passed as the assertion message, so a failure names the value that did
            // not fall back.
            assertEquals(it, ChatRunMode.CHAT, ChatRunMode.fromApi(it))
        }
    }

    @Test
    fun onlyExactRuCodeSelectsRussianText() {
        assertEquals("Команда", ChatRunMode.AGENT_TEAM.label("ru"))
        assertEquals("Agent Teams", ChatRunMode.AGENT_TEAM.label("en"))
        // Unlike L10n, no lowercasing is done here.
        assertEquals("Agent", ChatRunMode.AGENT_TASK.label("RU"))
        // "ru-RU" is not exactly "ru", so the English hint is returned.
        assertEquals("Chat with your experts", ChatRunMode.CHAT.hint("ru-RU"))
        assertEquals("Один агент с локальными инструментами", ChatRunMode.AGENT_TASK.hint("ru"))
    }

    @Test
    fun promptsKeepEnglishTextAndLocalizeOnlyCaptions() {
        ChatRunMode.entries.forEach { mode ->
            val en = mode.prompts("en")
            val ru = mode.prompts("ru")
            assertEquals(3, en.size)
            // The first item of each pair, the prompt text, is the same in both languages; only
            // the caption differs.
            assertEquals(en.map { it.first }, ru.map { it.first })
            en.zip(ru).forEach { (e, r) -> assertNotEquals(e.second, r.second) }
        }
        // An unsupported code such as "de" gets the English pair.
        assertEquals("Debate a decision" to "Planner, executor, reviewer", ChatRunMode.AGENT_TEAM.prompts("de")[1])
    }
}
