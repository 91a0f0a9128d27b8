/*
 * Maps a snake_case JSON expert status object onto Kotlin fields through Gson SerializedName keys.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default, so missing keys stay null.
 */
data class ExpertStatus(
    @SerializedName("active_experts") val activeExperts: Int? = null,
    @SerializedName("available_expert_types") val availableExpertTypes: List<String>? = null,
    @SerializedName("expert_types") val expertTypes: List<String>? = null,
    @SerializedName("auto_scale_enabled") val autoScaleEnabled: Boolean? = null,
    @SerializedName("experts_detail") val expertsDetail: List<ExpertDetail>? = null
)
