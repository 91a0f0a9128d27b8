package com.evlelio.aaaai.data.telemetry

import com.evlelio.aaaai.data.telemetry.TelemetryRedaction.REDACTED
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class TelemetryRedactionTest {

    private val r = TelemetryRedaction

    @Test
    fun sensitiveKeysMatchExactlyByCompactWordOrBySegment() {
        listOf("Password", " refresh-token ", "X-Api-Key", "db.PasswordHash", "user.auth", "my_passphrase", "oauth/cookie")
            .forEach { assertTrue(it, r.isSensitiveKey(it)) }
        listOf(null, "", "  ", "author", "user_id", "monkey", "secretary")
            .forEach { assertFalse(it.toString(), r.isSensitiveKey(it)) }
    }

    @Test
    fun secretPatternsAreRedactedBeforeTruncation() {
        val cases = mapOf(
            "see https://bob:pw@host/x" to "see https://[redacted]@host/x",
            "Bearer abc.def-123" to "Bearer [redacted]",
            "key aaaai_sk_abcdef12 sk-abcdef123" to "key aaaai_sk_[redacted] sk-[redacted]",
            "ghp_abcdef1 xoxb-123456 AKIAABCDEFGHIJKLMNOP" to "ghp_[redacted] xox-[redacted] AKIA[redacted]",
            "Password: hunter22, api-key=abcd" to "Password=[redacted], api-key=[redacted]",
            // Values too short to be secrets are left alone.
            "sk-abc token=abc" to "sk-abc token=abc",
        )
        cases.forEach { (input, expected) -> assertEquals(expected, r.redactString(input)) }
        assertEquals("sk-[redact", r.redactString("sk-" + "a".repeat(40), maxLength = 10))
        assertEquals(2000, r.redactString("x".repeat(2500)).length)
        assertNull(r.excerpt(""))
        assertEquals(500, r.excerpt("y".repeat(600))!!.length)
    }

    @Test
    fun sanitizeMapRedactsWholeValuesUnderSensitiveKeys() {
        val out = r.sanitize(
            mapOf(
                "credentials" to mapOf("user" to "u"),
                "nested" to mapOf("api_key" to "k", "n" to 3, 7 to "Bearer abcdef12"),
                "list" to listOf("token: abcdef", true, null),
                "array" to arrayOf("sk-abcdefgh"),
                "other" to StringBuilder("ghp_abcdefgh"),
            )
        )
        assertEquals(REDACTED, out["credentials"])
        assertEquals(mapOf("api_key" to REDACTED, "n" to 3, "7" to "Bearer [redacted]"), out["nested"])
        assertEquals(listOf("token=[redacted]", true, null), out["list"])
        assertEquals(listOf("sk-[redacted]"), out["array"])
        assertEquals("ghp_[redacted]", out["other"])
    }

    @Test
    fun sanitizeJsonRedactsRecursivelyButKeepsNulls() {
        assertNull(r.sanitizeJson(null))
        val src = JsonParser.parseString(
            """{"token":null,"secret":{"a":1},"n":5,"inner":{"auth":"x","msg":"sk-abcdefgh"},
               "items":["Bearer abcdefgh",null,{"password":"p"},2]}"""
        ).asJsonObject
        val out = r.sanitizeJson(src)!!
        assertEquals(JsonNull.INSTANCE, out.get("token"))
        assertEquals(REDACTED, out.get("secret").asString)
        assertEquals(5, out.get("n").asInt)
        assertEquals("""{"auth":"$REDACTED","msg":"sk-$REDACTED"}""", out.get("inner").toString())
        assertEquals("""["Bearer $REDACTED",null,{"password":"$REDACTED"},2]""", out.get("items").toString())
    }

    @Test
    fun capPayloadHalvesStringLimitsUntilItFitsOrGivesUp() {
        val small = JsonObject().apply { addProperty("s", "short") }
        assertSame(small, r.capPayload(small))

        val big = JsonObject().apply {
            addProperty("s", "a".repeat(1000))
            add("list", JsonArray().apply { add("b".repeat(1000)) })
        }
        // 500-char strings do not fit in 700 bytes, 250-char ones do.
        val capped = r.capPayload(big, maxBytes = 700)
        assertEquals(250, capped.get("s").asString.length)
        assertEquals(250, capped.getAsJsonArray("list")[0].asString.length)
        assertEquals(1000, big.get("s").asString.length)

        val numbers = JsonObject().apply { addProperty("n", 12345678901234L) }
        assertEquals("""{"truncated":true,"reason":"payload_cap"}""", r.capPayload(numbers, maxBytes = 10).toString())
    }
}
