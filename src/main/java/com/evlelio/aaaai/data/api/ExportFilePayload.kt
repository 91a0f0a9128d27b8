/*
 * Same three fields as ExportFile: format, filename and Base64 text under content_base64.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ExportFilePayload(
    val format: String,
    @SerializedName("content_base64") val contentBase64: String,
    val filename: String,
)
