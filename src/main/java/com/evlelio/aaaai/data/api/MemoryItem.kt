package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Gson reads an untyped number as Double; [id] gives a raw id of 7 back as "7".
 */
data class MemoryItem(
    @SerializedName("id") private val idRaw: Any? = null,
    val title: String? = null,
    @SerializedName("q") val question: String? = null,
    @SerializedName("a") val answer: String? = null,
    val text: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
) {
    /** Normalized string id (the raw id may be a number or a string). */
    val id: String get() = when (idRaw) {
        is Number -> idRaw.toLong().toString()
        is String -> idRaw
        else -> ""
    }
    /** Same value as [text]. */
    val rawText: String? get() = text
}
