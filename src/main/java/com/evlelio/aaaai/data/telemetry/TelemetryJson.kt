/*
 * Handles Gson conversion for telemetry events and envelopes, and parses JSON objects leniently.
 * The decoding and parsing helpers return null instead of throwing. They do so on blank or
 * malformed text, on values that are not objects, and on events without an id or kind.
 */
package com.evlelio.aaaai.data.telemetry

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal object TelemetryJson {
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    fun encodeEvent(event: TelemetryEvent): String = gson.toJson(event)

    fun decodeEvent(line: String): TelemetryEvent? {
        if (line.isBlank()) return null
        return try {
            val ev = gson.fromJson(line, TelemetryEvent::class.java)
            // A missing id or kind ends in null, either through these blank checks or through the
            // catch below.
            if (ev == null || ev.eventId.isBlank() || ev.kind.isBlank()) null else ev
        } catch (_: Exception) {
            null
        }
    }

    fun encodeEnvelope(envelope: TelemetryEnvelope): String = gson.toJson(envelope)

    fun envelopeJson(envelope: TelemetryEnvelope): JsonObject =
        gson.toJsonTree(envelope).asJsonObject

    fun toJsonObject(element: JsonElement): JsonObject? =
        try {
            if (element.isJsonObject) element.asJsonObject else null
        } catch (_: Exception) {
            null
        }

    /**
     * For example, "[1]" parses but is not an object, so it yields null.
     */
    fun parseObject(text: String?): JsonObject? {
        if (text.isNullOrBlank()) return null
        return try {
            val el = JsonParser.parseString(text)
            if (el.isJsonObject) el.asJsonObject else null
        } catch (_: Exception) {
            null
        }
    }
}
