/*
 * Sends a task to the server and reports the outcome through the callback instead of returning it.
 * Exceptions become failures.
 */
package com.evlelio.aaaai.ui

suspend fun MainViewModel.runTask(
    title: String,
    description: String?,
    workspacePath: String?,
    onResult: (Result<String>) -> Unit
) {
    val result = try {
        // Only the title is always sent. A null or blank description or workspace path is left
        // out.
        val payload = mutableMapOf("title" to title).apply {
            if (!description.isNullOrBlank()) put("description", description)
            if (!workspacePath.isNullOrBlank()) put("workspace_path", workspacePath)
        }
        val response = api.service.runTask(payload)
        val body = response.body()
        // Success needs status "success" and a non-null response. Otherwise the server message, or
        // "Failed", becomes the error.
        if (body?.status == "success" && body.response != null) {
            Result.success(body.response)
        } else {
            Result.failure(Exception(body?.message ?: "Failed"))
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
    onResult(result)
}
