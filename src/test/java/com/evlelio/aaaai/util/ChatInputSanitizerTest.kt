package com.evlelio.aaaai.util

import org.junit.Assert.assertEquals
import org.junit.Test

class ChatInputSanitizerTest {

    @Test
    fun blankAndFullyJunkInputIsKeptRatherThanEmptied() {
        assertEquals("  \n\t ", ChatInputSanitizer.sanitize("  \n\t "))
        // A lone token is never stripped.
        assertEquals("notes", ChatInputSanitizer.sanitize("  notes  "))
        // Stripping every token would leave nothing, so the trimmed input comes back.
        assertEquals("notes training", ChatInputSanitizer.sanitize(" notes training "))
        assertEquals("Notes\nTraining", ChatInputSanitizer.sanitize("Notes\nTraining"))
    }

    @Test
    fun leadingJunkTokensAreStrippedIgnoringCaseAndPunctuation() {
        assertEquals("what is new", ChatInputSanitizer.sanitize("Subscription, TRAINING: aaaai what is new"))
        assertEquals("what time is it", ChatInputSanitizer.sanitize("You iOS! what time is it"))
        // "you" is junk only when "ios" follows it.
        assertEquals("you are here", ChatInputSanitizer.sanitize("you are here"))
        // Only leading tokens go; the same word later in the text stays.
        assertEquals("read my notes", ChatInputSanitizer.sanitize("notes read my notes"))
        // The rest keeps its line breaks and spacing.
        assertEquals("what\nis  new", ChatInputSanitizer.sanitize("aaaai what\nis  new"))
    }

    @Test
    fun helloIsDroppedOnlyWhenAtLeastTwoTokensFollow() {
        assertEquals("there friend", ChatInputSanitizer.sanitize("hello there friend"))
        assertEquals("hello world", ChatInputSanitizer.sanitize("hello world"))
        assertEquals("hello world", ChatInputSanitizer.sanitize("workflows hello world"))
    }

    @Test
    fun statusLinesAreDroppedFromMultiLineInput() {
        val pasted = listOf(
            "Subscription",
            "Device",
            "87%",
            "Context window",
            "Used 1.2k / 128.0K",
            "Remote Control Mac/PC connected",
            "  Chat loaded  ",
            "Message AAAAI...",
            "Why is the sky blue?",
        ).joinToString("\n")
        assertEquals("Why is the sky blue?", ChatInputSanitizer.sanitize(pasted))
        // Token stripping still runs on the lines that are kept.
        assertEquals("what time is it", ChatInputSanitizer.sanitize("Agent disconnected\naaaai what time is it"))
    }

    @Test
    fun lineRulesApplyOnlyToMultiLineInput() {
        // A single line is never treated as a status line.
        assertEquals("Chat loaded", ChatInputSanitizer.sanitize("Chat loaded"))
        assertEquals("87% sure", ChatInputSanitizer.sanitize("87% sure"))
        // When every line is junk, token stripping runs over the whole text instead.
        assertEquals("Device", ChatInputSanitizer.sanitize("Notes\nDevice"))
    }
}
