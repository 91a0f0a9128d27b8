/*
 * Sends a normalized expert definition to the service, copies any returned expert and dynamic
 * status into the view model's state, then refreshes both statuses. The outcome is reported on the
 * main thread whether the request succeeded, was rejected or threw.
 */
package com.evlelio.aaaai.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Create a custom expert from its id, specialty and focus areas, then refresh
 * the expert status. Reports success/failure via [onDone] on the main thread.
 */
internal suspend fun MainViewModel.runCreateCustomExpert(
    expertId: String,
    specialty: String,
    focusAreas: List<String>,
    onDone: (Boolean, String?) -> Unit,
) {
    var success = false
    var error: String? = null
    try {
        // The id is trimmed and lowercased, so " Expert " is sent as "expert", and blank focus
        // areas are dropped.
        val payload = mutableMapOf<String, Any>(
            "expert_id" to expertId.trim().lowercase(),
            "specialty" to specialty.trim(),
            "focus_areas" to focusAreas.filter { it.isNotBlank() },
        )
        val response = api.service.createDynamicExpert(payload)
        val body = response.body()
        if (response.isSuccessful && body?.status == "success") {
            body.expertStatus?.let { _expertStatus.value = it }
            body.dynamicExperts?.let { _dynamicStatus.value = it }
            success = true
        } else {
            error = body?.message ?: "Failed to create expert"
        }
    } catch (e: Exception) {
        error = e.message ?: "Failed to create expert"
    }
    // These refreshes run after success and failure alike, before the callback fires.
    refreshExpertStatus()
    refreshDynamicStatus()
    withContext(Dispatchers.Main) { reportExpertResult(onDone, success, error) }
}
