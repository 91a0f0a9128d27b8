/*
 * Holds a task run result: a required status plus optional response text, issue id and message.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class TaskRunResponse(
    val status: String,
    val response: String? = null,
    @SerializedName("issue_id") val issueId: String? = null,
    val message: String? = null
)
