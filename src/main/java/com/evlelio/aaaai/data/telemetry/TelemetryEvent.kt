/*
 * Defines one telemetry record that Gson serializes under snake_case keys, together with a factory
 * that normalizes the record's fields. create trims and bounds kind, name and duration, and passes
 * status to TelemetryStatus.normalize. It also stamps a random UUID and the current instant unless
 * the caller supplies them. Building a record through the constructor skips all of this
 * normalization.
 */
package com.evlelio.aaaai.data.telemetry

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

data class TelemetryEvent(
    @SerializedName("event_id")
    val eventId: String,
    @SerializedName("occurred_at")
    val occurredAt: String,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("duration_ms")
    val durationMs: Long? = null,
    @SerializedName("payload")
    val payload: JsonObject? = null,
) {
    companion object {
        const val MAX_NAME_LENGTH = 120
        const val MAX_DURATION_MS = 86_400_000L

        fun create(
            kind: String,
            name: String? = null,
            status: String? = "ok",
            durationMs: Long? = null,
            payload: JsonObject? = null,
            eventId: String = UUID.randomUUID().toString(),
            occurredAt: String = nowIso(),
        ): TelemetryEvent =
            TelemetryEvent(
                eventId = eventId,
                occurredAt = occurredAt,
                kind = kind.trim().ifBlank { TelemetryKind.ERROR },
                name = name?.trim()?.take(MAX_NAME_LENGTH)?.takeIf { it.isNotBlank() },
                status = TelemetryStatus.normalize(status),
                durationMs = durationMs?.coerceIn(0, MAX_DURATION_MS),
                payload = payload,
            )

        /**
         * Truncation drops sub-millisecond digits from the ISO-8601 UTC string.
         */
        fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()
    }
}
