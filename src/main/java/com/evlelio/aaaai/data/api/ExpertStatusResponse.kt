/*
 * Carries status and message plus nested expert status from the expert_status JSON key.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ExpertStatusResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("expert_status") val expertStatus: ExpertStatus? = null
)
