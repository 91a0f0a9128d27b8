package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/** User avatar response. */
data class AvatarResponse(
    val status: String,
    val avatar: String? = null,
    @SerializedName("content_type") val contentType: String? = null
)
