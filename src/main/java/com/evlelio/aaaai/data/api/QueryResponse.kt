/*
 * Carries a query reply: a status, the query, response text or a message, plus optional extras.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each annotated field is bound to its snake_case JSON key, other fields to their own names, and
 * all fields but status may be null.
 */
data class QueryResponse(
    val status: String,
    val query: String? = null,
    val response: String? = null,
    val message: String? = null,
    @SerializedName("human_like_mode") val humanLikeMode: Boolean? = null,
    @SerializedName("context_window") val contextWindow: ContextWindow? = null,
    val experts: List<ExpertSummary>? = null,
    @SerializedName("export_file") val exportFile: ExportFilePayload? = null,
    @SerializedName("generated_image_base64") val generatedImageBase64: String? = null,
    @SerializedName("generated_image_url") val generatedImageURL: String? = null
)
