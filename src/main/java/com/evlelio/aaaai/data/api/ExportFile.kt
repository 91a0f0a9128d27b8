/*
 * Describes a file by format, name and Base64 content from content_base64.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ExportFile(
    val format: String,
    @SerializedName("content_base64") val contentBase64: String,
    val filename: String,
)
