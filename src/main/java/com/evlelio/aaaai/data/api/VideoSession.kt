/*
 * One video session: a required integer id, an optional title and a creation-time string.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class VideoSession(
    val id: Int,
    val title: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
