/*
 * Builds a ChatMessage by reading the JSON object one field at a time rather than through
 * reflection, so missing or wrongly shaped values mostly become null or defaults. Nested experts
 * and export_file are handed back to the Gson context, while search_images is copied by hand.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Fills defaults for omitted message fields.
 */
object ChatMessageTypeAdapter : JsonDeserializer<ChatMessage> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ChatMessage {
        val obj = json.asJsonObject
        // The id may arrive as a string or a number, so a number 42 becomes "42". Any other shape
        // is kept as its JSON text, and a missing id gives an empty string.
        val id = obj.get("id")?.let { el ->
            when {
                el.isJsonPrimitive && el.asJsonPrimitive.isString -> el.asString
                el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> el.asInt.toString()
                else -> el.toString()
            }
        } ?: ""
        // Experts are decoded only when the value is an array, and the TypeToken keeps the element
        // type for Gson.
        val experts = obj.get("experts")?.takeIf { it.isJsonArray }?.let {
            context.deserialize<List<ExpertSummary>>(it, object : TypeToken<List<ExpertSummary>>() {}.type)
        }
        val exportFile = obj.get("export_file")?.takeIf { it.isJsonObject }?.let {
            context.deserialize<ExportFile>(it, ExportFile::class.java)
        }
        val searchImages = obj.get("search_images")?.takeIf { it.isJsonArray }?.let {
            val list = mutableListOf<String>()
            for (el in it.asJsonArray) {
                // Only primitive entries are kept, so nulls, objects or arrays inside
                // search_images are dropped.
                el.takeIf { e -> e.isJsonPrimitive }?.asString?.let { s -> list.add(s) }
            }
            list
        }
        // Treats both an absent key and a JSON null as null.
        fun text(name: String) = obj.get(name)?.takeUnless { it.isJsonNull }?.asString
        // An absent or null role is treated as "assistant" and absent content as empty text. Other
        // missing or null fields stay null.
        return ChatMessage(
            id = id,
            role = text("role") ?: "assistant",
            content = text("content") ?: "",
            experts = experts,
            createdAt = text("created_at"),
            exportFile = exportFile,
            generatedImageBase64 = text("generated_image_base64"),
            generatedImageURL = text("generated_image_url"),
            generatedAttachmentId = obj.get("generated_attachment_id")?.let { p ->
                if (p.isJsonPrimitive && p.asJsonPrimitive.isNumber) p.asInt else null
            },
            searchImages = searchImages
        )
    }
}
