/*
 * Checks MessageContentParser. Block markdown is rewritten first, turning headings into bold
 * markers and list markers into bullets. Then parse splits a reply into Text, Code, Table and
 * Image segments, with bold spans, URL annotations and a given link style inside the text. Model
 * special tokens cut a reply short, and a blank result gives no segments.
 */
package com.evlelio.aaaai.ui

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import com.evlelio.aaaai.ui.MessageContentParser.Segment
import com.evlelio.aaaai.ui.MessageContentParser.TableData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageContentParserTest {

    private val parser = MessageContentParser

    /**
     * Casts every segment to Text, so a test fails on any other kind; trimming keeps edge
     * whitespace out of the checks.
     */
    private fun texts(segments: List<Segment>) = segments.map { (it as Segment.Text).annotated.text.trim() }

    @Test
    fun blockMarkdownTurnsHeadingsIntoBoldAndListMarkersIntoBullets() {
        // "## Title " gives "**Title**" without the trailing space, and "  - one" and "* two"
        // become bullets despite indentation. "#tag" and "-dash" have no space after the marker,
        // and seven hashes make no heading, so those lines stay as they are.
        assertEquals(
            "**Title**\n• one\n• two\n#tag\n-dash\n####### seven",
            parser.preprocessBlockMarkdown("## Title \n  - one\n* two\n#tag\n-dash\n####### seven"),
        )
        // A fence right after text gets a blank line before it; one already there is kept, not
        // doubled.
        assertEquals("text\n\n```", parser.normalizeForCodeBlocks("text\n```"))
        assertEquals("text\n\n```", parser.normalizeForCodeBlocks("text\n\n```"))
    }

    @Test
    fun boldAndLinksBecomeSpansAndUrlAnnotations() {
        // LineThrough differs from every bold span, so the span matched below can only come from
        // this argument.
        val link = SpanStyle(textDecoration = TextDecoration.LineThrough)
        val text = (parser.parse("# Hi\nSee **this** at https://x.io/a now", link).single() as Segment.Text).annotated
        assertEquals("Hi\nSee this at https://x.io/a now", text.text)
        val bold = text.spanStyles.filter { it.item.fontWeight == FontWeight.Bold }.map { text.text.substring(it.start, it.end) }
        assertEquals(listOf("Hi", "this"), bold)
        val url = text.getStringAnnotations("URL", 0, text.length).single()
        assertEquals("https://x.io/a", url.item)
        assertEquals("https://x.io/a", text.text.substring(url.start, url.end))
        assertTrue(text.spanStyles.any { it.item == link && it.start == url.start && it.end == url.end })
        // A URL inside bold text stays bold text without a link.
        val boldUrl = (parser.parse("**https://x.io**").single() as Segment.Text).annotated
        assertEquals("https://x.io", boldUrl.text)
        assertTrue(boldUrl.getStringAnnotations("URL", 0, boldUrl.length).isEmpty())
    }

    @Test
    fun fencedCodeBecomesCodeSegmentsAndUnclosedFencesStayText() {
        // Intro, the fenced block and After give three segments, and the tag "Kotlin" is
        // lowercased.
        val segments = parser.parse("Intro\n```Kotlin\nval x = 1\n```\nAfter")
        assertEquals(3, segments.size)
        val code = segments[1] as Segment.Code
        assertEquals("kotlin", code.lang)
        assertEquals("val x = 1", code.code.trimEnd())
        assertEquals(listOf("Intro", "After"), texts(listOf(segments[0], segments[2])))
        // Lines inside a fence are not read as headings or bullets.
        assertEquals("# note\n- item", (parser.parse("```sh\n# note\n- item\n```")[0] as Segment.Code).code.trimEnd())
        // No tag gives an empty lang, and a blank line after the fence is dropped.
        val bare = parser.parse("```\n\nplain\n```").single() as Segment.Code
        assertEquals("", bare.lang)
        assertEquals("plain", bare.code.trimEnd())
        // An unclosed fence stays one Text segment, backticks and tag included.
        assertEquals(listOf("```py\nx = 1"), texts(parser.parse("```py\nx = 1")))
    }

    @Test
    fun pipeRowsBecomeTablesWithAlignmentFromTheSeparator() {
        // ":---" gives Start, "---:" End and ":---:" Center; the separator is not kept as a row,
        // and cells come back trimmed.
        val table = parser.parse("| Name | Qty | Note |\n|:-----|----:|:---:|\n| a | 1 | x |\n| b | 2 | y |")
        assertEquals(
            listOf(Segment.Table(TableData(
                listOf("Name", "Qty", "Note"),
                listOf(TextAlign.Start, TextAlign.End, TextAlign.Center),
                listOf(listOf("a", "1", "x"), listOf("b", "2", "y")),
            ))),
            table,
        )
        // Without a separator the first row is the header; a blank line ends the table.
        val plain = parser.parse("a|b\nc|d\n\ntail")
        assertEquals(Segment.Table(TableData(listOf("a", "b"), listOf(TextAlign.Start, TextAlign.Start), listOf(listOf("c", "d")))), plain[0])
        assertEquals(listOf("tail"), texts(plain.drop(1)))
        // A lone row falls back to text, rejoined with " | ".
        assertEquals(listOf("left | right"), texts(parser.parse("left|right")))
    }

    @Test
    fun imagesAreSplitOutButPlainLinksToImagesAreNot() {
        // Both the markdown image and the bare URL become Image segments. The bare one has empty
        // alt text, and its extension check ignores case and the query string.
        val segments = parser.parse("Look ![cat](https://x.io/cat.png) and https://x.io/dog.JPG?s=1 done")
        assertEquals(Segment.Image("https://x.io/cat.png", "cat"), segments[1])
        assertEquals(Segment.Image("https://x.io/dog.JPG?s=1", ""), segments[3])
        assertEquals(listOf("Look", "and", "done"), texts(segments.filterIndexed { i, _ -> i % 2 == 0 }))
        // A markdown link to a .png is not an image: it stays Text with a URL annotation.
        val link = (parser.parse("[c](https://x.io/c.png)").single() as Segment.Text).annotated
        assertEquals("https://x.io/c.png", link.getStringAnnotations("URL", 0, link.length).single().item)
    }

    @Test
    fun llmSpecialTokensCutTheReply() {
        // Everything from the token on is dropped, later lines included, and what is left is
        // trimmed.
        assertEquals("Answer", parser.stripLLMSpecialTokens("Answer <|im_end|> junk\nmore"))
        assertEquals("Hi", parser.stripLLMSpecialTokens("Hi ENDOFTEXT trailing"))
        // im_start is only taken out, leaving both spaces around it and the words after it.
        assertEquals("foo  bar", parser.stripLLMSpecialTokens("foo im_start bar"))
        // A partial token still cuts the reply, and the stray ">" before it goes as well.
        assertEquals("ok", parser.stripLLMSpecialTokens("ok > <eot_id"))
        assertTrue(parser.parse("  <|eot_id|> anything").isEmpty())
        assertTrue(parser.parse(" \n ").isEmpty())
    }
}
