/*
 * Describes one issue by id, title, status, description, labels and creation time, each nullable;
 * created_at fills createdAt.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.annotations.SerializedName

data class TaskIssue(
    val id: String? = null,
    val title: String? = null,
    val status: String? = null,
    val description: String? = null,
    val labels: List<String>? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
