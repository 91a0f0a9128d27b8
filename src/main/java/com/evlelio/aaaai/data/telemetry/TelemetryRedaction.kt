/*
 * Scrubs telemetry data before it is sent: values under keys that look secret become a fixed
 * marker, and every string is rewritten by a list of token patterns and then cut to a length.
 * There are two parallel paths. sanitize walks plain Kotlin maps, lists and arrays. sanitizeJson
 * walks a Gson tree and then hands the result to capPayload, which enforces a byte limit on the
 * serialized JSON. Both paths check isSensitiveKey on each key before they look at the value, and
 * both route strings through redactString. The object holds no mutable state, and capPayload clips
 * a deep copy rather than the caller's object.
 */
package com.evlelio.aaaai.data.telemetry

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Redacts likely secrets and bounds payload size.
 */
object TelemetryRedaction {
    const val REDACTED = "[redacted]"

    /**
     * Measured in bytes of the UTF-8 serialized JSON, not in characters.
     */
    const val MAX_PAYLOAD_BYTES = 16_384
    const val MAX_STRING_LENGTH = 2000
    /**
     * Default for excerpt, and also the first per-string limit that capPayload tries.
     */
    const val MAX_EXCERPT_LENGTH = 500
    const val MAX_SHORT_LENGTH = 120

    /**
     * Matched against the whole normalized key, or against any one of its segments.
     */
    private val FULL_SENSITIVE_KEYS = setOf(
        "password",
        "passwd",
        "passphrase",
        "token",
        "access_token",
        "refresh_token",
        "auth_token",
        "id_token",
        "api_key",
        "apikey",
        "api-key",
        "authorization",
        "auth",
        "cookie",
        "set_cookie",
        "secret",
        "client_secret",
        "credential",
        "credentials",
        "private_key",
        "privatekey",
        "session_key",
        "session_token"
    )

    /**
     * Matched only against single segments, so a longer word that merely contains one of these,
     * such as "tokenizer", is not matched.
     */
    private val SENSITIVE_KEY_PARTS = setOf(
        "password",
        "passwd",
        "token",
        "authorization",
        "cookie",
        "secret",
        "credential",
        "credentials",
        "apikey"
    )

    /**
     * Applied in list order by redactString. A "$1" in a replacement keeps the matched group as
     * written, so "Bearer abcdef123" becomes "Bearer [redacted]" and "password: hunter22" becomes
     * "password=[redacted]".
     */
    private val SECRET_PATTERNS: List<Pair<Regex, String>> = listOf(
        Regex("""(?i)\b(https?://)[^/\s@]+@""") to "$1[redacted]@",
        Regex("""(?i)\b(bearer)\s+[A-Za-z0-9._~+/=\-]{6,}""") to "$1 [redacted]",
        Regex("""\baaaai_sk_[A-Za-z0-9_\-]{6,}""") to "aaaai_sk_[redacted]",
        Regex("""\bsk-[A-Za-z0-9_\-]{6,}""") to "sk-[redacted]",
        Regex("""\bghp_[A-Za-z0-9]{6,}""") to "ghp_[redacted]",
        Regex("""\bxox[baprs]-[A-Za-z0-9\-]{6,}""") to "xox-[redacted]",
        Regex("""\bAKIA[0-9A-Z]{16}\b""") to "AKIA[redacted]",
        Regex("""(?i)\b(password|passwd|secret|token|api[_-]?key)\b\s*[=:]\s*[^\s,;"'&]{4,}""") to "$1=[redacted]"
    )

    /**
     * Three checks run in turn. First, an exact match of the snake-cased key. Second, a substring
     * match on the key with all separators removed: "X-Api-Key" gives "xapikey", which contains
     * "apikey". Third, a segment match: "user.auth_token" splits into "auth" and "token".
     * "authorId" fails all three and is kept.
     */
    fun isSensitiveKey(key: String?): Boolean {
        if (key.isNullOrBlank()) return false
        val normalized = key.trim().lowercase()
        val snake = normalized.replace('-', '_')
        if (snake in FULL_SENSITIVE_KEYS) return true
        val compact = snake.replace("_", "").replace(".", "").replace("-", "")
        if (compact.contains("apikey") ||
            compact.contains("privatekey") ||
            compact.contains("password") ||
            compact.contains("authorization")
        ) {
            return true
        }
        val segments = snake.split('_', '.', ' ', '/')
        return segments.any { segment ->
            segment in FULL_SENSITIVE_KEYS || segment in SENSITIVE_KEY_PARTS
        }
    }

    /**
     * Redaction runs before truncation, so a secret that straddles the cut has already been
     * replaced. Truncation counts UTF-16 chars.
     */
    fun redactString(value: String, maxLength: Int = MAX_STRING_LENGTH): String {
        var next = value
        SECRET_PATTERNS.forEach { (pattern, replacement) ->
            next = pattern.replace(next, replacement)
        }
        return if (next.length > maxLength) next.take(maxLength) else next
    }

    /**
     * Null and empty input both give null rather than an empty string.
     */
    fun excerpt(value: String?, maxLength: Int = MAX_EXCERPT_LENGTH): String? {
        if (value.isNullOrEmpty()) return null
        return redactString(value, maxLength)
    }

    /**
     * Only the top-level values are sanitized. The keys themselves pass through unchanged.
     */
    fun sanitize(value: Map<String, Any?>): Map<String, Any?> = value.mapValues { (key, entry) ->
        sanitizeValue(key, entry)
    }

    private fun sanitizeValue(key: String?, value: Any?): Any? {
        // A sensitive key replaces the whole value, including nested maps or lists, without
        // descending into it.
        if (isSensitiveKey(key)) return REDACTED
        // Map keys are stringified, and a null key becomes "". If two keys stringify alike,
        // mapKeys keeps the later entry. List and array items get a null key, so only their
        // content patterns can redact them. Any other type is redacted through its toString.
        return when (value) {
            null -> null
            is String -> redactString(value)
            is Boolean, is Number -> value
            is Map<*, *> -> value.mapKeys { it.key?.toString().orEmpty() }
                .mapValues { (childKey, childValue) ->
                    sanitizeValue(childKey, childValue)
                }
            is Iterable<*> -> value.map { sanitizeValue(null, it) }
            is Array<*> -> value.map { sanitizeValue(null, it) }
            else -> redactString(value.toString())
        }
    }

    fun sanitizeJson(payload: JsonObject?): JsonObject? {
        val src = payload ?: return null
        val sanitized = sanitizeObject(src)
        return capPayload(sanitized)
    }

    private fun sanitizeObject(source: JsonObject): JsonObject {
        val out = JsonObject()
        for ((key, value) in source.entrySet()) {
            val childValue = sanitizeElement(key, value)
            out.add(key, childValue)
        }
        return out
    }

    private fun sanitizeElement(key: String, value: JsonElement?): JsonElement {
        // Null is checked before the key, so a null under a sensitive key stays JSON null.
        if (value == null || value.isJsonNull) return JsonNull.INSTANCE
        if (isSensitiveKey(key)) return JsonPrimitive(REDACTED)
        return when {
            value.isJsonPrimitive -> {
                val primitive = value.asJsonPrimitive
                if (primitive.isString) {
                    JsonPrimitive(redactString(primitive.asString))
                } else {
                    // Numbers and booleans are returned unchanged.
                    primitive
                }
            }
            value.isJsonObject -> sanitizeObject(value.asJsonObject)
            // Items are passed with an empty key, which isSensitiveKey treats as not sensitive.
            value.isJsonArray -> {
                val array = JsonArray()
                value.asJsonArray.forEach { item ->
                    array.add(if (item.isJsonNull) JsonNull.INSTANCE else sanitizeElement("", item))
                }
                array
            }
            else -> JsonNull.INSTANCE
        }
    }

    fun capPayload(payload: JsonObject, maxBytes: Int = MAX_PAYLOAD_BYTES): JsonObject {
        // When the payload already fits, the same instance is returned without a copy.
        if (utf8Size(payload) <= maxBytes) return payload
        var next = payload.deepCopy()
        // Clip strings ever shorter until the payload fits.
        var stringLimit = MAX_EXCERPT_LENGTH
        // The limit halves from 500 through 250, 125, 62, 31 and 15, giving six passes in all; 7
        // ends the loop.
        while (stringLimit >= 8) {
            clipStrings(next, stringLimit)
            if (utf8Size(next) <= maxBytes) return next
            stringLimit /= 2
        }
        // Nothing fitted, so the whole payload is replaced by a small marker object.
        return try {
            JsonObject().apply {
                addProperty("truncated", true)
                addProperty("reason", "payload_cap")
            }
        } catch (_: Exception) {
            JsonObject()
        }
    }

    private fun utf8Size(element: JsonElement): Int =
        element.toString().toByteArray(Charsets.UTF_8).size

    private fun clipStrings(element: JsonElement, maxLength: Int) {
        if (element.isJsonObject) {
            val obj = element.asJsonObject
            // The keys are copied to a list first because addProperty writes into the same object
            // while the loop runs.
            for (key in obj.keySet().toList()) {
                val child = obj.get(key) ?: continue
                when {
                    child.isJsonObject -> clipStrings(child, maxLength)
                    child.isJsonArray -> clipArray(child.asJsonArray, maxLength)
                    child.isJsonPrimitive && child.asJsonPrimitive.isString -> {
                        val text = child.asString
                        if (text.length > maxLength) {
                            obj.addProperty(key, text.take(maxLength))
                        }
                    }
                }
            }
        } else if (element.isJsonArray) {
            clipArray(element.asJsonArray, maxLength)
        }
    }

    private fun clipArray(array: JsonArray, maxLength: Int) {
        // Strings are replaced by index, so the array keeps its length and order.
        for (index in 0 until array.size()) {
            val item = array[index] ?: continue
            when {
                item.isJsonObject -> clipStrings(item, maxLength)
                item.isJsonArray -> clipArray(item.asJsonArray, maxLength)
                item.isJsonPrimitive && item.asJsonPrimitive.isString -> {
                    val text = item.asString
                    if (text.length > maxLength) {
                        array[index] = JsonPrimitive(text.take(maxLength))
                    }
                }
            }
        }
    }
}
