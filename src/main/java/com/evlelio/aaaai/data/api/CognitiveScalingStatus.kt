/*
 * Nested status object where the snake_case JSON keys map to camelCase count fields, and a missing
 * key leaves that field null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class CognitiveScalingStatus(
    val enabled: Boolean? = null,
    @SerializedName("observations_count") val observationsCount: Int? = null,
    @SerializedName("decisions_count") val decisionsCount: Int? = null
)
