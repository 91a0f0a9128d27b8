/*
 * Gson-decoded description of one expert; expert_type maps to expertType, and every field may be
 * null.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class ExpertDetail(
    @SerializedName("expert_type")
    val expertType: String? = null,
    val name: String? = null,
    val provider: String? = null,
    val model: String? = null,
    val local: Boolean? = null
)
