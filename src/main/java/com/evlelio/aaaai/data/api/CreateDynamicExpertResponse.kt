/*
 * Reply to creating a dynamic expert, with optional status and message text plus the nested
 * expert_status and dynamic_experts objects.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class CreateDynamicExpertResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("expert_status") val expertStatus: ExpertStatus? = null,
    @SerializedName("dynamic_experts") val dynamicExperts: DynamicExpertsStatus? = null
)
