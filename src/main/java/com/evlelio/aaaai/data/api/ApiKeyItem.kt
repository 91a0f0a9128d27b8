package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

/** One stored API key. */
data class ApiKeyItem(
    val id: Int,
    val provider: String,
    @SerializedName("key_name") val keyName: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_used_at") val lastUsedAt: String? = null,
    @SerializedName("key_preview") val keyPreview: String? = null
)
