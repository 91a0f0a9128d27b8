/*
 * Describes one chat attachment, mapping snake_case JSON keys onto properties with Gson
 * SerializedName; only analysisText may be missing.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ChatAttachment(
    val id: Int,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("file_type") val fileType: String,
    @SerializedName("content_type") val contentType: String,
    @SerializedName("analysis_text") val analysisText: String? = null
)
