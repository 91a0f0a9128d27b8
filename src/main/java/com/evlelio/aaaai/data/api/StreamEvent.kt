/*
 * Describes one event of a streamed reply as Gson reads it from JSON, with @SerializedName mapping
 * snake_case keys onto camelCase properties.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable and default to null, so a key absent from an event leaves its
 * property null.
 */
data class StreamEvent(
    val stage: String? = null,
    val message: String? = null,
    val delta: String? = null,
    val response: String? = null,
    val experts: List<ExpertSummary>? = null,
    @SerializedName("human_like_mode")
    val humanLikeMode: Boolean? = null,
    @SerializedName("context_window")
    val contextWindow: ContextWindow? = null,
    @SerializedName("generated_image_base64")
    val generatedImageBase64: String? = null,
    @SerializedName("generated_image_url")
    val generatedImageURL: String? = null,
    @SerializedName("create_image_executed")
    val createImageExecuted: Boolean? = null,
    @SerializedName("search_images")
    val searchImages: List<String>? = null
)
