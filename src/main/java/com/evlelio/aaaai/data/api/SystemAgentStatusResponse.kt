/*
 * Reports system agent status from JSON; all fields are nullable, and api_url maps to apiUrl.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class SystemAgentStatusResponse(
    val status: String? = null,
    val connected: Boolean? = null,
    val llm: String? = null,
    val message: String? = null,
    @SerializedName("api_url")
    val apiUrl: String? = null
)
