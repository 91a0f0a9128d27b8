package com.evlelio.aaaai.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import java.util.Locale

/**
 * Markdown support for bot responses:
 * - Pre-processes block-level (line start): # headings → **bold**, - * → bullets
 * - Pipe markers "|" marking table position → Segment.Table (native Android Compose)
 * - Code blocks (```lang\n...```) → Segment.Code
 * - Everything else (text, inline-**bold**, markdown images, bare image URLs) → Segment.Text / Segment.Image
 */
object MessageContentParser {

    // Code blocks: ```lang\ncontent``` — purely code, not a table
    private val codeBlockRegex = Regex("```(\\w*)\\n?([\\s\\S]*?)```")

    // Inline bold: **text**
    private val boldRegex = Regex("\\*\\*(.+?)\\*\\*")

    // Markdown images: ![alt](url)
    private val markdownImageRegex = Regex("""!\[([^\]]*)\]\((https?://[^)\s]+)\)""")

    // Bare image URLs
    private val bareImageUrlRegex = Regex(
        """(?<![\"(\[])https?://[^\s)\]\"]+\.(?:jpg|jpeg|png|gif|webp|bmp|svg)(?:[?#][^\s)\]\"]*)?""",
        RegexOption.IGNORE_CASE
    )

    // LLM special tokens
    private val llmTokenPatterns = listOf(
        Regex("""\s*(?:endoftext|<\|endoftext\|>|<\|im_start\|>|<\|im_end\|>|<\|end\|>|<\|assistant\|>|<\|user\|>|<\|system\|>|<\|eot_id\|>|<\|end_of_text\|>|<\|eom_id\|>|<\|pad\|>)[\s\S]*""", RegexOption.IGNORE_CASE),
        Regex("""\s*>\s*<\s*(?:im_start|im_end|endoftext|end|eot_id)\s*""", RegexOption.IGNORE_CASE),
        Regex("""\bim_start\b"""),
        Regex("""\bim_end\b"""),
    )

    /**
     * Pre-processes block-level markdown lines that appear at the start of a line:
     * - `#`–`######` heading → bold text (same font size)
     * - `- item` / `* item` → `• item`
     * This runs on the full string BEFORE table/segment splitting.
     */
    fun preprocessBlockMarkdown(text: String): String {
        if (text.isBlank()) return text
        // This runs before code blocks are extracted, so lines inside ``` fences are kept as they
        // are.
        var inFence = false
        return text.lines().joinToString("\n") { line ->
            val trimmed = line.trim()
            val fenced = inFence
            if (line.split("```").size % 2 == 0) inFence = !inFence
            when {
                fenced -> line
                // Match lines starting with 1–6 # followed by space
                Regex("""^#{1,6}\s+(.+)""") .find(trimmed) != null -> {
                    val heading = Regex("""^#{1,6}\s+(.+)""").find(trimmed)!!.groupValues[1].trim()
                    if (heading.isNotEmpty()) "**$heading**" else line
                }
                // Match lines starting with - or * (bullet points)
                Regex("""^[*\-]\s+(.+)""").find(trimmed) != null -> {
                    val bullet = Regex("""^[*\-]\s+(.+)""").find(trimmed)!!.groupValues[1]
                    "• $bullet"
                }
                else -> line
            }
        }
    }

    fun stripLLMSpecialTokens(text: String): String {
        var result = text
        // Order matters: the first pattern deletes a stop token and everything after it, so a
        // reply is cut at its first "<|im_end|>" or at the bare word "endoftext" in any letter
        // case.
        for (pattern in llmTokenPatterns) result = pattern.replace(result, "")
        return result.trim()
    }

    /**
     * Inserts a blank line between a text line and a "```" fence
     * that directly follows it on the next line.
     */
    fun normalizeForCodeBlocks(text: String): String {
        if (text.isBlank()) return text
        // A non-newline char, a single newline, then ``` → add a second newline
        return text.replace(Regex("([^\\n])\\n(```)"), "$1\n\n$2")
    }

    private fun parseTableRow(line: String): List<String>? {
        val trimmed = line.trim()
        // Any line containing a pipe counts as a row, so a single prose line with "|" is a one-row
        // candidate that falls back to text below.
        if (!trimmed.contains('|')) return null
        val cells = trimmed.split('|').map { it.trim() }.toMutableList()
        if (cells.size < 2) return null
        // Outer pipes leave empty edge cells: "| a | b |" splits to ["", "a", "b", ""] and becomes
        // ["a", "b"], while "a|b" gives ["a", "b"] directly.
        if (cells.firstOrNull()?.isEmpty() == true) cells.removeFirst()
        if (cells.lastOrNull()?.isEmpty() == true) cells.removeLast()
        // A line of only "||" gets here as [""] and is rejected; a lone "|" ends up empty and
        // returns null on the next line.
        if (cells.size == 1 && cells[0].isEmpty()) return null
        return cells.ifEmpty { null }
    }

    private fun isTableSeparator(cells: List<String>): Boolean {
        if (cells.isEmpty()) return false
        return cells.all { it.matches(Regex("^:?-+:?$")) }
    }

    private fun alignmentFromCell(cell: String): TextAlign {
        val s = cell.trim()
        return when {
            // ":-:" gives Center, "--:" gives End, and ":--" or "---" gives Start.
            s.startsWith(":") && s.endsWith(":") -> TextAlign.Center
            s.endsWith(":") -> TextAlign.End
            else -> TextAlign.Start
        }
    }

    sealed class Segment {
        data class Text(val annotated: AnnotatedString) : Segment()
        data class Code(val lang: String, val code: String) : Segment()
        data class Image(val url: String, val alt: String) : Segment()
        data class Table(val data: TableData) : Segment()
    }

    data class TableData(
        val headers: List<String>,
        val alignments: List<TextAlign>,
        val rows: List<List<String>>
    )

    fun parse(
        text: String,
        linkStyle: SpanStyle? = null
    ): List<Segment> {
        /**
         * Tokens are stripped before the blank check, so a reply made only of tokens yields no
         * segments.
         */
        val cleaned = stripLLMSpecialTokens(text)
        if (cleaned.isBlank()) return emptyList()

        // Pre-process block-level markdown: #headings → **bold**, - * → bullets
        val preprocessed = preprocessBlockMarkdown(cleaned)
        // Normalize: separate ``` fences from the preceding text line with a blank line
        val normalized = normalizeForCodeBlocks(preprocessed)

        // Extract code blocks from the text
        val segments = mutableListOf<Segment>()
        var lastEnd = 0

        /**
         * The lazy body stops at the next closing fence; an unclosed fence does not match and
         * stays plain text.
         */
        val codeBlockMatches = codeBlockRegex.findAll(normalized).toList()

        for (match in codeBlockMatches) {
            val range = match.range
            if (range.first > lastEnd) {
                addTablesAndText(normalized.substring(lastEnd, range.first), segments, linkStyle)
            }
            // Group 1 is "\w*" and always takes part, so a fence with no tag gives an empty lang,
            // not "text".
            val lang = (match.groupValues.getOrNull(1) ?: "text").lowercase(Locale.ROOT)
            // The fence regex already consumes one newline after the language tag; this drops one
            // more, left when the tag line ends in a blank line.
            val code = match.groupValues.getOrNull(2)?.replace(Regex("^\n"), "") ?: ""
            segments.add(Segment.Code(lang, code))
            lastEnd = range.last + 1
        }

        if (lastEnd < normalized.length) {
            addTablesAndText(normalized.substring(lastEnd), segments, linkStyle)
        }

        if (segments.isEmpty() && cleaned.isNotBlank()) {
            addTablesAndText(normalized, segments, linkStyle)
        }

        return segments
    }

    private fun addTablesAndText(
        text: String,
        output: MutableList<Segment>,
        linkStyle: SpanStyle?
    ) {
        if (text.isBlank()) return
        val lines = text.split("\n")
        var i = 0
        var textBuffer = mutableListOf<String>()

        while (i < lines.size) {
            val line = lines[i]
            val cells = parseTableRow(line)
            val isRow = cells != null

            if (isRow) {
                // Flush buffered non-table text
                if (textBuffer.isNotEmpty()) {
                    val textBlock = textBuffer.joinToString("\n")
                    if (textBlock.isNotBlank()) addTextAndImages(textBlock, output, linkStyle)
                    textBuffer.clear()
                }

                val tableRows = mutableListOf<List<String>>()
                tableRows.add(cells)
                i++
                while (i < lines.size) {
                    val next = parseTableRow(lines[i])
                    // A table ends at the first line without a pipe, including a blank line.
                    if (next != null) { tableRows.add(next); i++ } else break
                }

                if (tableRows.size >= 2) {
                    val headerCells = tableRows[0]
                    val separatorCells = if (tableRows.size > 1 && isTableSeparator(tableRows[1])) tableRows[1] else null
                    val alignments = when {
                        // One alignment per separator cell; rows are not padded or cut to the
                        // header width.
                        separatorCells != null -> separatorCells.map { alignmentFromCell(it) }
                        else -> headerCells.map { TextAlign.Start }
                    }
                    // Without a separator line the first row is still the header and every later
                    // row is data.
                    val dataRows = tableRows.drop(if (separatorCells != null) 2 else 1)
                    output.add(Segment.Table(TableData(headerCells, alignments, dataRows)))
                } else {
                    // A lone row is rejoined with " | ", so its original spacing around the pipes
                    // is not kept.
                    val fallback = tableRows.joinToString("\n") { it.joinToString(" | ") }
                    addTextAndImages(fallback, output, linkStyle)
                }
            } else {
                textBuffer.add(line)
                i++
            }
        }

        // Flush any remaining text buffer
        if (textBuffer.isNotEmpty()) {
            val textBlock = textBuffer.joinToString("\n")
            if (textBlock.isNotBlank()) {
                addTextAndImages(textBlock, output, linkStyle)
            }
        }
    }

    /**
     * Splits a text block into an alternating sequence of:
     *  - Text  → AnnotatedString (markdown bold + underlined URLs)
     *  - Image → detected image URL (markdown image or bare image link)
     */
    private fun addTextAndImages(
        text: String,
        output: MutableList<Segment>,
        linkStyle: SpanStyle?
    ) {
        if (text.isBlank()) return

        // ── Collect image segments ────────────────────────────────────────
        data class ImageMatch(val range: IntRange, val url: String, val alt: String)

        val imageMatches = mutableListOf<ImageMatch>()

        // Markdown images
        markdownImageRegex.findAll(text).forEach { m ->
            val url = m.groupValues.getOrNull(2) ?: return@forEach
            val alt = m.groupValues.getOrNull(1) ?: ""
            imageMatches.add(ImageMatch(m.range, url, alt))
        }
        // Bare image URLs (not already part of a markdown image)
        bareImageUrlRegex.findAll(text).forEach { m ->
            if (imageMatches.any { it.range.first <= m.range.last && m.range.first <= it.range.last }) return@forEach
            imageMatches.add(ImageMatch(m.range, m.value, ""))
        }
        // Sorted by start so the slices between images are taken in order; matches never overlap,
        // so lastEnd only moves forward.
        imageMatches.sortBy { it.range.first }

        // ── No images → single text segment ──────────────────────────────
        if (imageMatches.isEmpty()) {
            output.add(Segment.Text(buildTextAnnotated(text, linkStyle)))
            return
        }

        // ── Build alternating text/image segments ─────────────────────────
        var lastEnd = 0
        for (imgMatch in imageMatches) {
            // Text before this image
            if (imgMatch.range.first > lastEnd) {
                // Trimming drops the newlines around an image, since the image becomes its own
                // segment.
                val textPart = text.substring(lastEnd, imgMatch.range.first).trim()
                if (textPart.isNotEmpty()) {
                    output.add(Segment.Text(buildTextAnnotated(textPart, linkStyle)))
                }
            }
            output.add(Segment.Image(imgMatch.url, imgMatch.alt))
            lastEnd = imgMatch.range.last + 1
        }
        // Text after the last image
        if (lastEnd < text.length) {
            val textPart = text.substring(lastEnd).trim()
            if (textPart.isNotEmpty()) {
                output.add(Segment.Text(buildTextAnnotated(textPart, linkStyle)))
            }
        }
    }

    /**
     * Builds an AnnotatedString from plain text, applying bold (**…**)
     * and underlined‑link styling. Image URLs / markdown images must be
     * filtered out BEFORE passing the text to this function.
     */
    private fun buildTextAnnotated(plain: String, linkStyle: SpanStyle? = null): AnnotatedString {
        val urlStyle = linkStyle ?: SpanStyle(textDecoration = TextDecoration.Underline)
        return buildAnnotatedString {
            var pos = 0
            while (pos < plain.length) {
                val boldMatch = boldRegex.find(plain, pos)
                val urlMatch = urlRegex.find(plain, pos)

                val nextMatch = when {
                    // On a tie the bold match wins; a URL inside bold text is appended as plain
                    // bold text with no link annotation.
                    boldMatch != null && (urlMatch == null || boldMatch.range.first <= urlMatch.range.first) -> boldMatch
                    urlMatch != null -> urlMatch
                    else -> null
                }

                if (nextMatch == null) {
                    append(plain.substring(pos))
                    break
                }

                // Append plain text up to this match
                if (nextMatch.range.first > pos) {
                    append(plain.substring(pos, nextMatch.range.first))
                }

                if (boldMatch != null && nextMatch == boldMatch) {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                    append(boldMatch.groupValues[1])
                    pop()
                } else if (urlMatch != null && nextMatch == urlMatch) {
                    // The "URL" tag lets a click handler find the link through
                    // getStringAnnotations; the two pops close the style and then the annotation.
                    pushStringAnnotation(tag = "URL", annotation = urlMatch.value)
                    pushStyle(urlStyle)
                    append(urlMatch.value)
                    pop()
                    pop()
                }

                // Both patterns match at least one character, so pos always advances and the loop
                // ends.
                pos = nextMatch.range.last + 1
            }
        }
    }

    /**
     * Initialised with the object, before any call, so using it above is valid.
     */
    private val urlRegex = Regex("https?://[^\\s<>\"')\\]\\}>]+")
}
