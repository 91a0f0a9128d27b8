/*
 * sanitize first drops whole lines that match UI labels or status patterns, then strips junk words
 * from the front of what remains. Line filtering runs only when the input has at least two
 * non-blank lines. Whenever a step would leave nothing, the trimmed input is returned instead, so
 * non-blank input never comes back empty.
 */
package com.evlelio.aaaai.util

/**
 * Removes UI labels and status lines that were pasted together with the user's text,
 * as well as leading junk tokens.
 */
object ChatInputSanitizer {
    private val junkLines = setOf(
        "subscription",
        "orchestration",
        "training",
        "workflows",
        "notes",
        "device",
        "agent disconnected",
        "chat loaded",
        "chat updated",
        "remote control mac/pc",
        "remote control",
        "message aaaai...",
        "message aaaai",
        "you ios",
    )

    private val junkTokens = setOf(
        "subscription",
        "orchestration",
        "training",
        "workflows",
        "notes",
        "aaaai",
    )

    private val pctLine = Regex("^\\d+%$", RegexOption.IGNORE_CASE)
    /**
     * Matches usage readouts like 12.5k / 128.0k; whole numbers such as 12k / 128k do not match,
     * because both sides need a decimal part.
     */
    private val contextWindowUsage = Regex("\\d+\\.\\d+[kK]\\s*/\\s*\\d+\\.\\d+[kK]")

    fun sanitize(text: String): String {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return text

        val lines = trimmed.lines().map { it.trim() }.filter { it.isNotEmpty() }
        // A single line skips this filter, so a one-line message that equals a label such as notes
        // survives here.
        if (lines.size >= 2) {
            val kept = lines.filterNot { line ->
                val lower = line.lowercase()
                when {
                    lower in junkLines -> true
                    pctLine.matches(lower) -> true
                    lower.startsWith("context window") -> true
                    lower.contains("remote control") -> true
                    contextWindowUsage.containsMatchIn(lower) -> true
                    else -> false
                }
            }
            if (kept.isNotEmpty()) {
                val joined = kept.joinToString("\n")
                return stripLeadingJunkTokens(joined).ifEmpty { trimmed }
            }
        }

        return stripLeadingJunkTokens(trimmed).ifEmpty { trimmed }
    }

    private fun stripLeadingJunkTokens(value: String): String {
        val tokens = value.split(Regex("\\s+")).filter { it.isNotEmpty() }
        // A lone token is never stripped, so a bare word like notes is returned unchanged.
        if (tokens.size <= 1) return value.trim()

        var start = 0
        while (start < tokens.size) {
            // Surrounding punctuation is ignored, so Notes: counts as notes.
            val lower = tokens[start].trim { it in ".,!?;:\"'" }.lowercase()
            when {
                lower in junkTokens -> start += 1
                lower == "you" && start + 1 < tokens.size &&
                    tokens[start + 1].trim { it in ".,!?;:\"'" }.lowercase() == "ios" -> start += 2
                // hello is dropped only when at least three tokens remain from start: hello there
                // friend becomes there friend, but hello there stays as is.
                lower == "hello" && tokens.size - start > 2 -> start += 1
                else -> break
            }
        }
        // The text after the stripped tokens keeps its own line breaks and spacing.
        return if (start < tokens.size) value.trim().split(Regex("\\s+"), start + 1).last() else ""
    }
}
