/*
 * Holds one chat message as decoded from JSON, with Gson mapping the snake_case keys onto these
 * fields. Every field after content is optional and defaults to null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val experts: List<ExpertSummary>? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("export_file") val exportFile: ExportFile? = null,
    @SerializedName("generated_image_base64") val generatedImageBase64: String? = null,
    @SerializedName("generated_image_url") val generatedImageURL: String? = null,
    @SerializedName("generated_attachment_id") val generatedAttachmentId: Int? = null,
    @SerializedName("search_images") val searchImages: List<String>? = null
) {
    /**
     * True when either image field holds a non-empty string; null and empty strings count as no
     * image.
     */
    val hasGeneratedImage: Boolean
        get() = !generatedImageBase64.isNullOrEmpty() || !generatedImageURL.isNullOrEmpty()
}
