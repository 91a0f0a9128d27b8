/*
 * Holds UI settings under a required status: optional language, appearance and a flag read from
 * human_like_mode.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class UIPreferencesResponse(
    val status: String,
    val language: String? = null,
    val appearance: String? = null,
    @SerializedName("human_like_mode") val humanLikeMode: Boolean? = null
)
