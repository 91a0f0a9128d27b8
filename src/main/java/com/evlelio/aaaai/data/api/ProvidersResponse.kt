/*
 * Lists providers, with an optional map from a string key to suggested model names and a list of
 * tags, both read from snake_case JSON keys.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ProvidersResponse(
    val status: String,
    val providers: List<ProviderItem>? = null,
    @SerializedName("suggested_models")
    val suggestedModels: Map<String, List<String>>? = null,
    @SerializedName("ollama_tags")
    val ollamaTags: List<String>? = null
)
