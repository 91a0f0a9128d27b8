/*
 * Records one execution tied to an issue id, with its response text, attempt number and creation
 * time, each nullable.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class TaskExecution(
    @SerializedName("issue_id") val issueId: String? = null,
    val title: String? = null,
    val response: String? = null,
    val attempt: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
