/*
 * Maps free-form status text onto a fixed set of lowercase values. Text outside the set collapses
 * to "unknown", and null or blank text gives null.
 */
package com.evlelio.aaaai.data.telemetry

/**
 * Closed status vocabulary.
 */
object TelemetryStatus {
    const val OK = "ok"
    const val ERROR = "error"
    const val DENIED = "denied"
    const val CANCELLED = "cancelled"
    const val TIMEOUT = "timeout"
    const val UNKNOWN = "unknown"

    private val ALLOWED = setOf(OK, ERROR, DENIED, CANCELLED, TIMEOUT, UNKNOWN)

    fun normalize(raw: String?): String? {
        // Input is trimmed and lowercased first, so " OK " normalizes to "ok".
        val trimmed = raw?.trim()?.lowercase() ?: return null
        if (trimmed.isEmpty()) return null
        return if (trimmed in ALLOWED) trimmed else UNKNOWN
    }
}
