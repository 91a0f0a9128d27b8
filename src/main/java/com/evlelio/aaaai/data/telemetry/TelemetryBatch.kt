/*
 * Pairs telemetry events with their ids; size and isEmpty read only the events list.
 */
package com.evlelio.aaaai.data.telemetry

data class TelemetryBatch(
    val events: List<TelemetryEvent>,
    val eventIds: List<String>,
) {
    val size: Int get() = events.size

    val isEmpty: Boolean get() = events.isEmpty()
}
