package com.evlelio.aaaai.stub

import com.evlelio.aaaai.stub.BackendStandIn.Companion.fail
import com.evlelio.aaaai.stub.BackendStandIn.Companion.ok
import com.evlelio.aaaai.stub.BackendStandIn.Companion.str
import com.google.gson.JsonElement
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.util.Base64
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin

/**
 * Stand-in for the app's backend: the user's settings, kept per login in memory: ui-preferences,
 * the avatar (the uploaded bytes), API keys, the Ollama server, the video-agent, voice and
 * system-agent settings, and text-to-speech (a tone whose length follows the text, as no speech
 * engine is here).
 */
class StandInSettings {
    val uiPreferences = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    /** Per login: content type and bytes. */
    val avatars = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    val apiKeys = ConcurrentHashMap<String, CopyOnWriteArrayList<Map<String, Any?>>>()
    val ollama = ConcurrentHashMap<String, Map<String, Any?>>()
    /** Per "login/area" (video-agent, voice, system-agent). */
    val services = ConcurrentHashMap<String, MutableMap<String, Any?>>()
    /** What text-to-speech was asked to say: text, voice and provider. */
    val spoken = CopyOnWriteArrayList<Map<String, String>>()
    internal val ids = AtomicInteger(0)
}

private val settingsStates = Collections.synchronizedMap(WeakHashMap<BackendStandIn, StandInSettings>())

val BackendStandIn.settings: StandInSettings get() = settingsStates.getOrPut(this) { StandInSettings() }

private val supportedProviders = listOf("openai", "anthropic", "google", "deepseek", "groq")

private val ttsVoices = mapOf(
    "system" to listOf("default" to "System default"),
    "openai" to listOf("alloy", "echo", "fable", "onyx", "nova", "shimmer").map { it to it.replaceFirstChar(Char::uppercase) },
    "coqui" to listOf("p225" to "Speaker p225", "p226" to "Speaker p226"),
)

private fun JsonElement.plain(): Any? = when {
    isJsonNull -> null
    isJsonPrimitive -> asJsonPrimitive.let { if (it.isBoolean) it.asBoolean else if (it.isNumber) it.asNumber else it.asString }
    else -> toString()
}

/** The first file part of a multipart body: its content type and bytes. */
private fun multipartFile(bytes: ByteArray): Pair<String, ByteArray>? {
    val text = String(bytes, Charsets.ISO_8859_1)
    val boundary = text.substringBefore("\r\n").takeIf { it.startsWith("--") } ?: return null
    val headersEnd = text.indexOf("\r\n\r\n").takeIf { it > 0 } ?: return null
    val type = Regex("(?i)content-type: *([^\r\n]+)").find(text.substring(0, headersEnd))?.groupValues?.get(1) ?: "application/octet-stream"
    val end = text.indexOf("\r\n$boundary", headersEnd + 4).takeIf { it > 0 } ?: return null
    return type to bytes.copyOfRange(headersEnd + 4, end)
}

/** An 8 kHz mono WAV: a tone per word of the text, its pitch set by the voice. */
private fun speak(text: String, voice: String): ByteArray {
    val rate = 8_000
    val words = text.split(Regex("\\s+")).filter { it.isNotBlank() }
    val pitch = 180 + (voice.hashCode() and 0xFF)
    val samples = ByteArrayOutputStream()
    words.forEach { word ->
        repeat(rate / 20 * word.length) { i -> samples.write((128 + 100 * sin(2 * Math.PI * pitch * i / rate)).toInt()) }
        repeat(rate / 20) { samples.write(128) }
    }
    val data = samples.toByteArray()
    fun le(value: Int, size: Int) = ByteArray(size) { (value shr (8 * it)).toByte() }
    return "RIFF".toByteArray() + le(36 + data.size, 4) + "WAVEfmt ".toByteArray() + le(16, 4) + le(1, 2) + le(1, 2) +
        le(rate, 4) + le(rate, 4) + le(1, 2) + le(8, 2) + "data".toByteArray() + le(data.size, 4) + data
}

internal fun BackendStandIn.settingsRoutes() {
    val state = settings

    route("GET", "api/user/ui-preferences") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        ok(*state.uiPreferences[login].orEmpty().toList().toTypedArray())
    }
    route("PUT", "api/user/ui-preferences") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val prefs = state.uiPreferences.getOrPut(login) { ConcurrentHashMap() }
        listOf("language", "appearance", "human_like_mode").forEach { key -> c.body.get(key)?.plain()?.let { prefs[key] = it } }
        ok(*prefs.toList().toTypedArray())
    }

    route("POST", "api/user/avatar") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val file = multipartFile(c.bytes)?.takeIf { it.second.isNotEmpty() } ?: return@route fail(400, "No image file")
        if (!file.first.startsWith("image/")) return@route fail(400, "Not an image")
        state.avatars[login] = file
        ok()
    }
    route("GET", "api/user/avatar") { c, _ ->
        val avatar = state.avatars[c.login ?: return@route fail(401, "Not signed in")]
        ok("avatar" to avatar?.let { Base64.getEncoder().encodeToString(it.second) }, "content_type" to avatar?.first)
    }
    route("DELETE", "api/user/avatar") { c, _ ->
        if (state.avatars.remove(c.login ?: return@route fail(401, "Not signed in")) == null) fail(404, "No avatar") else ok()
    }

    route("GET", "api/user/api-keys") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        ok("api_keys" to state.apiKeys[login].orEmpty(), "supported_providers" to supportedProviders)
    }
    route("POST", "api/user/api-keys") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val provider = c.body.str("provider")
        val key = c.body.str("api_key")
        if (provider !in supportedProviders || key.isEmpty()) return@route fail(400, "Provider and API key are required")
        state.apiKeys.getOrPut(login) { CopyOnWriteArrayList() } += mapOf(
            "id" to state.ids.incrementAndGet(), "provider" to provider, "key_name" to c.body.str("key_name").ifEmpty { null },
            "is_active" to true, "created_at" to Instant.now().toString(), "key_preview" to "…" + key.takeLast(4),
        )
        ok("message" to "API key saved")
    }
    route("DELETE", "api/user/api-keys/{id}") { c, p ->
        val keys = state.apiKeys[c.login ?: return@route fail(401, "Not signed in")]
        if (keys?.removeIf { it["id"] == p[0].toIntOrNull() } == true) ok() else fail(404, "API key not found")
    }

    route("GET", "api/user/ollama-settings") { c, _ ->
        ok("ollama_settings" to listOfNotNull(state.ollama[c.login ?: return@route fail(401, "Not signed in")]))
    }
    route("POST", "api/user/ollama-settings") { c, _ ->
        val login = c.login ?: return@route fail(401, "Not signed in")
        val url = c.body.str("ollama_url")
        if (!url.startsWith("http")) return@route fail(400, "ollama_url must be an http(s) URL")
        // One server per user: saving again replaces it under the same id.
        val id = state.ollama[login]?.get("id") ?: state.ids.incrementAndGet()
        state.ollama[login] = mapOf("id" to id, "ollama_url" to url, "is_active" to true) +
            listOf("default_model", "coding_model", "vision_model").mapNotNull { key -> c.body.str(key).takeIf { it.isNotEmpty() }?.let { key to it } }
        ok()
    }

    listOf("video-agent", "voice", "system-agent").forEach { area ->
        route("GET", "api/settings/$area") { c, _ ->
            ok("settings" to state.services["${c.login ?: return@route fail(401, "Not signed in")}/$area"].orEmpty())
        }
        route("PUT", "api/settings/$area") { c, _ ->
            val saved = state.services.getOrPut("${c.login ?: return@route fail(401, "Not signed in")}/$area") { ConcurrentHashMap() }
            c.body.entrySet().forEach { (key, value) -> value.plain()?.let { saved[key] = it } }
            ok("settings" to saved)
        }
    }

    route("GET", "api/tts/voices") { c, _ ->
        ok("voices" to ttsVoices[c.query["provider"]].orEmpty().map { (id, name) -> mapOf("id" to id, "name" to name) })
    }
    route("POST", "api/tts") { c, _ ->
        val text = c.body.str("text")
        if (text.isEmpty()) return@route fail(400, "Nothing to say")
        state.spoken += mapOf("text" to text, "voice" to c.body.str("voice"), "provider" to c.body.str("provider"))
        BackendStandIn.Reply(200, BackendStandIn.Raw("audio/wav", speak(text, c.body.str("voice"))))
    }
}
