package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/** Stored API keys and the supported providers. */
data class ApiKeysResponse(
    val status: String,
    @SerializedName("api_keys") val apiKeys: List<ApiKeyItem>? = null,
    @SerializedName("supported_providers") val supportedProviders: List<String>? = null
)
