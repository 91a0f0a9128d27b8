/*
 * Gson-decoded record for one dynamically created expert, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so absent keys stay null.
 */
data class DynamicExpertDetail(
    val id: String? = null,
    val specialty: String? = null,
    @SerializedName("focus_areas")
    val focusAreas: List<String>? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("provider_type")
    val providerType: String? = null,
    val model: String? = null
)
