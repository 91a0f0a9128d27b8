/*
 * Pairs a required status string with an optional list of task issues.
 */
package com.evlelio.aaaai.data.api

data class TaskIssuesResponse(
    val status: String,
    val issues: List<TaskIssue>? = null
)
