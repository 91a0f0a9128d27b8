/*
 * Tests a Gson adapter for ChatMessage that never throws on odd input. Missing or null fields get
 * defaults; any JSON id becomes text; nested fields of the wrong shape come back as null; and
 * search_images keeps only primitive entries, each converted to text. The adapter is registered
 * once, and the same Gson also reads lists of messages and MemoryItem.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ChatMessageTypeAdapterTest {

    /**
     * ChatMessageTypeAdapter is registered as an object for ChatMessage only.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(ChatMessage::class.java, ChatMessageTypeAdapter)
        .create()

    private fun parse(json: String): ChatMessage = gson.fromJson(json, ChatMessage::class.java)

    @Test
    fun omittedFieldsGetDefaults() {
        // An empty object gives an empty id and content and the role "assistant".
        assertEquals(ChatMessage(id = "", role = "assistant", content = ""), parse("{}"))
        // Explicit nulls read as omitted fields.
        assertEquals(
            ChatMessage(id = "", role = "assistant", content = ""),
            parse("""{"role":null,"content":null,"created_at":null,"generated_image_base64":null,"generated_image_url":null}"""),
        )
        val full = parse(
            """{"id":"m1","role":"user","content":"hi","created_at":"2024-01-01",
               "generated_image_url":"https://x.io/a.png","generated_attachment_id":7}"""
        )
        assertEquals(
            ChatMessage(
                id = "m1", role = "user", content = "hi", createdAt = "2024-01-01",
                generatedImageURL = "https://x.io/a.png", generatedAttachmentId = 7,
            ),
            full,
        )
    }

    @Test
    fun idIsAlwaysText() {
        assertEquals("42", parse("""{"id":42}""").id)
        // An object id is kept as its compact JSON text.
        assertEquals("""{"k":1}""", parse("""{"id":{"k":1}}""").id)
        assertEquals("true", parse("""{"id":true}""").id)
        // A memory's numeric id, read by Gson as a Double, is integer text too.
        assertEquals("7", gson.fromJson("""{"id":7}""", MemoryItem::class.java).id)
    }

    @Test
    fun nestedFieldsOfTheWrongShapeAreDroppedInsteadOfFailing() {
        // Every field has the wrong JSON type: experts is an object, export_file and search_images
        // are strings, and generated_attachment_id is a string rather than a number.
        val bad = parse(
            """{"experts":{"expert":"x"},"export_file":"f.pdf","search_images":"a.png",
               "generated_attachment_id":"7"}"""
        )
        assertNull(bad.experts)
        assertNull(bad.exportFile)
        assertNull(bad.searchImages)
        assertNull(bad.generatedAttachmentId)
    }

    @Test
    fun nestedFieldsOfTheRightShapeAreDeserialized() {
        val ok = parse(
            """{"experts":[{"expert":"math","model":"m"}],
               "export_file":{"format":"pdf","content_base64":"QUJD","filename":"a.pdf"},
               "search_images":["a.png",3,{"u":"b.png"},null,["c.png"],true]}"""
        )
        // Expert entries of the right shape are read field by field.
        assertEquals(listOf(ExpertSummary(expert = "math", model = "m")), ok.experts)
        assertEquals(ExportFile("pdf", "QUJD", "a.pdf"), ok.exportFile)
        // Only primitive entries survive, each as text.
        assertEquals(listOf("a.png", "3", "true"), ok.searchImages)
        // The adapter also applies to messages inside a list.
        val list: List<ChatMessage> = gson.fromJson("""[{"id":5},{"role":"user"}]""", object : TypeToken<List<ChatMessage>>() {}.type)
        // Here the numeric id 5 becomes "5", a missing role becomes "assistant", and a missing id
        // becomes "".
        assertEquals(listOf("5" to "assistant", "" to "user"), list.map { it.id to it.role })
    }
}
