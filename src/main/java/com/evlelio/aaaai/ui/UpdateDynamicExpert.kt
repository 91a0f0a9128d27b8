/*
 * Sends a partial update of a dynamic expert, reloads the experts list on success, and reports the
 * outcome through onDone.
 */
package com.evlelio.aaaai.ui

internal suspend fun MainViewModel.updateDynamicExpert(
    id: String,
    specialty: String,
    focusAreas: List<String>,
    onDone: (Boolean, String?) -> Unit,
) {
    try {
        val fields = mutableMapOf<String, Any?>("specialty" to specialty)
        // An empty list omits focus_areas from the request instead of sending [].
        if (focusAreas.isNotEmpty()) fields["focus_areas"] = focusAreas
        val resp = api.service.updateDynamicExpert(id, fields)
        if (resp.body()?.status == "success") {
            loadDynamicExpertsList()
            onDone(true, null)
        } else {
            onDone(false, resp.body()?.message ?: "Failed")
        }
    } catch (e: Exception) {
        onDone(false, e.message)
    }
}
