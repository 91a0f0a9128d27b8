/*
 * Wraps DynamicExpertsStatus under the dynamic_experts key beside a required status string.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class DynamicExpertsStatusResponse(
    val status: String,
    @SerializedName("dynamic_experts")
    val dynamicExperts: DynamicExpertsStatus? = null
)
