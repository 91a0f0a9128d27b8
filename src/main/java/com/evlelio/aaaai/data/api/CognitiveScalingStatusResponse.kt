/*
 * Top-level reply whose cognitive_scaling object deserializes into CognitiveScalingStatus, next to
 * optional status and message text.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class CognitiveScalingStatusResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("cognitive_scaling") val cognitiveScaling: CognitiveScalingStatus? = null
)
