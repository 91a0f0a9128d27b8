/*
 * Computes the retry delay after consecutive telemetry failures. The delay starts at 30 seconds
 * and doubles per extra failure, capped at 15 minutes.
 */
package com.evlelio.aaaai.data.telemetry

object TelemetryBackoff {
    const val BASE_MS = 30_000L
    const val MAX_MS = 15 * 60_000L

    /** @param failureCount consecutive failures (1 = first failure). */
    fun delayMs(failureCount: Int): Long {
        if (failureCount <= 1) return BASE_MS
        val n = failureCount - 1
        var d = BASE_MS
        repeat(n) {
            d = (d * 2).coerceAtMost(MAX_MS)
        }
        // For example, failureCount 3 gives n=2, so 30s→60s→120s. From a count of 6 onward the
        // 900000 ms cap holds, and counts of 1 or less return BASE_MS.
        return d.coerceIn(BASE_MS, MAX_MS)
    }
}
