/*
 * Wraps a list of events with schema version, surface and optional surface-version, device and
 * session ids, serialized by Gson under snake_case keys.
 */
package com.evlelio.aaaai.data.telemetry

import com.google.gson.annotations.SerializedName

data class TelemetryEnvelope(
    @SerializedName("schema_version")
    val schemaVersion: Int = SCHEMA_VERSION,
    @SerializedName("surface")
    val surface: String = SURFACE,
    @SerializedName("surface_version")
    val surfaceVersion: String? = null,
    @SerializedName("device_id")
    val deviceId: String? = null,
    @SerializedName("session_id")
    val sessionId: String? = null,
    @SerializedName("events")
    val events: List<TelemetryEvent> = emptyList(),
) {
    companion object {
        /**
         * Defaults fill schemaVersion and surface, so callers normally pass only the optional
         * fields and the events.
         */
        const val SCHEMA_VERSION = 1
        const val SURFACE = "android"
    }
}
