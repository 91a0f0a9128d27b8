/*
 * Gson-decoded state of dynamic experts: an enabled flag, a created count and the created expert
 * strings.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class DynamicExpertsStatus(
    val enabled: Boolean? = null,
    @SerializedName("total_created")
    val totalCreated: Int? = null,
    @SerializedName("created_experts")
    val createdExperts: List<String>? = null
)
