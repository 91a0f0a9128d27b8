package com.evlelio.aaaai.data.telemetry

import com.google.gson.annotations.SerializedName

/** Telemetry sync bookkeeping. */
data class TelemetrySyncState(
    @SerializedName("last_attempt_at")
    val lastAttemptAt: String? = null,
    @SerializedName("last_success_at")
    val lastSuccessAt: String? = null,
    @SerializedName("next_attempt_at_ms")
    val nextAttemptAtMs: Long = 0L,
    @SerializedName("failure_count")
    val failureCount: Int = 0,
    @SerializedName("dropped_events")
    val droppedEvents: Long = 0L,
    @SerializedName("last_http_status")
    val lastHttpStatus: Int? = null,
    @SerializedName("last_protocol_error_at_ms")
    val lastProtocolErrorAtMs: Long = 0L
)
