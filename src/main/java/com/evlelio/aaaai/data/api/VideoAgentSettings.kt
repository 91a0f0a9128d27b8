/*
 * Holds video agent options; every value is nullable and defaults to null, and four properties
 * read snake_case keys through @SerializedName.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * enabledExperts comes as one String rather than a list of experts.
 */
data class VideoAgentSettings(
    val enabled: Boolean? = null,
    @SerializedName("use_web_search_first") val useWebSearchFirst: Boolean? = null,
    @SerializedName("enabled_experts") val enabledExperts: String? = null,
    @SerializedName("vision_model") val visionModel: String? = null,
    @SerializedName("video_script_provider") val videoScriptProvider: String? = null,
    @SerializedName("video_script_model") val videoScriptModel: String? = null,
)
