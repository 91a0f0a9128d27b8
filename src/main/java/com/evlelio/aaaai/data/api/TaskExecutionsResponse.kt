/*
 * Pairs a required status string with an optional list of task executions.
 */
package com.evlelio.aaaai.data.api

data class TaskExecutionsResponse(
    val status: String,
    val executions: List<TaskExecution>? = null
)
