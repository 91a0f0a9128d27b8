/*
 * Gson-decoded list response pairing created expert strings with a map of DynamicExpertDetail
 * records.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only status has no default; the list, map and count are nullable.
 */
data class DynamicExpertListResponse(
    val status: String,
    @SerializedName("created_experts")
    val createdExperts: List<String>? = null,
    @SerializedName("expert_details")
    val expertDetails: Map<String, DynamicExpertDetail>? = null,
    @SerializedName("total_created")
    val totalCreated: Int? = null
)
