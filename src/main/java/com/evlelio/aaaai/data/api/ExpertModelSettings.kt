/*
 * Gson-decoded model configuration: default provider and model, plus ExpertOverride maps under
 * experts and effective_models and one effective default.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/**
 * Each part is nullable and read from its own JSON key, independent of the others.
 */
data class ExpertModelSettings(
    @SerializedName("default_provider")
    val defaultProvider: String? = null,
    @SerializedName("default_model")
    val defaultModel: String? = null,
    val experts: Map<String, ExpertOverride>? = null,
    @SerializedName("effective_models")
    val effectiveModels: Map<String, ExpertOverride>? = null,
    @SerializedName("effective_default")
    val effectiveDefault: ExpertOverride? = null
)
