/*
 * Collects app telemetry events, redacts and sanitizes their payloads, and appends them on a
 * background IO scope to a file-backed queue that an uploader later posts to the API. initialize
 * must run first: until it succeeds, the queue and uploader are null, so record calls are dropped
 * and start and flush do nothing. The volatile enabled flag is shared state. Every record path
 * checks it, the uploader reads it through a lambda, and setEnabled persists it to shared
 * preferences so the choice survives restarts. Uploads go through postEnvelope, which returns the
 * HTTP status code to the uploader.
 */
package com.evlelio.aaaai.data.telemetry

import android.content.Context
import com.evlelio.aaaai.BuildConfig
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.api.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object SurfaceTelemetry {
  private const val PREFS_NAME = "telemetry"
  private const val TELEMETRY_DIR = "telemetry"

  /**
   * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later appends and
   * flushes still run.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private val gson = Gson()
  private val initialized = AtomicBoolean(false)
  /**
   * Generated once when the object is first loaded, so every envelope from this process shares one
   * session id.
   */
  private val sessionId = UUID.randomUUID().toString()

  @Volatile private var queue: TelemetryQueue? = null
  @Volatile private var uploader: TelemetryUploader? = null
  @Volatile private var prefs: TelemetryPrefs? = null
  /**
   * Yields no login until initialize replaces it.
   */
  @Volatile private var loginProvider: () -> String? = { null }

  @Volatile private var enabled: Boolean = true

  val isEnabled: Boolean
    get() = enabled

  fun initialize(
    context: Context,
    loginProvider: () -> String? = { null },
  ) {
    // Only the first call proceeds. If that call throws, the flag stays set, so the failed setup
    // is not retried.
    if (!initialized.compareAndSet(false, true)) return
    try {
      val appContext = context.applicationContext ?: context
      val sharedPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
      val telemetryPrefs = SharedPreferencesTelemetryPrefs(sharedPrefs)
      prefs = telemetryPrefs
      // Defaults to enabled when the key is absent or the read throws.
      enabled = runCatching { telemetryPrefs.getBoolean(TelemetryQueue.PREFS_ENABLED_KEY, true) }.getOrDefault(true)
      val directory = File(appContext.filesDir, TELEMETRY_DIR)
      queue = TelemetryQueue(dir = directory, prefs = telemetryPrefs)
      this.loginProvider = loginProvider
      // The enabled flag is passed as a lambda, so the uploader sees later setEnabled changes
      // instead of a snapshot.
      uploader =
        TelemetryUploader(
          queue = requireNotNull(queue),
          sessionId = sessionId,
          surfaceVersion = BuildConfig.VERSION_NAME,
          enabled = { enabled },
          post = { envelope -> postEnvelope(envelope) },
        )
    } catch (_: Throwable) {
      // Nulling both makes start, flush and recordEvent return early. prefs may already be
      // assigned, so setEnabled can still persist.
      queue = null
      uploader = null
    }
  }

  fun start() {
    val activeUploader = uploader ?: return
    runCatching { activeUploader.start(scope) }
  }

  fun record(
    kind: String,
    name: String? = null,
    status: String = "ok",
    durationMs: Long? = null,
    payload: JSONObject? = null,
  ) {
    // A JSONObject that fails to convert yields a null payload, but the event is still recorded.
    recordEvent(kind = kind, name = name, status = status, durationMs = durationMs, payload = payload?.let(::jsonToGson))
  }

  fun recordToolCall(
    tool: String,
    args: Map<String, Any?>,
    status: String,
    durationMs: Long?,
    resultExcerpt: String?,
    error: String?,
  ) {
    if (!enabled) return
    runCatching {
      val payload = JsonObject()
      payload.addProperty("tool", tool.take(TelemetryRedaction.MAX_SHORT_LENGTH))
      // Args that fail to serialize, or that serialize to something other than an object, are left
      // out of the payload.
      mapToJson(args)?.let { payload.add("args", it) }
      TelemetryRedaction.excerpt(resultExcerpt)?.let { payload.addProperty("result_excerpt", it) }
      TelemetryRedaction.excerpt(error)?.let { payload.addProperty("error", it) }
      recordEvent(kind = "tool_call", name = tool, status = status, durationMs = durationMs, payload = payload)
    }
  }

  fun recordChatTurn(
    role: String,
    model: String?,
    provider: String?,
    chars: Int,
  ) {
    if (!enabled) return
    runCatching {
      val payload = JsonObject()
      payload.addProperty("role", role.take(32))
      model?.takeIf { it.isNotBlank() }?.let { payload.addProperty("model", TelemetryRedaction.redactString(it, maxLength = TelemetryRedaction.MAX_SHORT_LENGTH)) }
      provider?.takeIf { it.isNotBlank() }?.let { payload.addProperty("provider", TelemetryRedaction.redactString(it, maxLength = TelemetryRedaction.MAX_SHORT_LENGTH)) }
      // Negative counts are clamped to 0, so -5 is reported as 0.
      payload.addProperty("chars", chars.coerceAtLeast(0))
      recordEvent(kind = "chat_turn", name = role.take(TelemetryEvent.MAX_NAME_LENGTH), status = "ok", durationMs = null, payload = payload)
    }
  }

  fun recordAgentRun(
    task: String,
    model: String?,
    provider: String?,
    steps: Int,
    outcome: String,
  ) {
    if (!enabled) return
    runCatching {
      val payload = JsonObject()
      payload.addProperty("task", TelemetryRedaction.redactString(task))
      model?.takeIf { it.isNotBlank() }?.let { payload.addProperty("model", TelemetryRedaction.redactString(it, maxLength = TelemetryRedaction.MAX_SHORT_LENGTH)) }
      provider?.takeIf { it.isNotBlank() }?.let { payload.addProperty("provider", TelemetryRedaction.redactString(it, maxLength = TelemetryRedaction.MAX_SHORT_LENGTH)) }
      payload.addProperty("steps", steps.coerceAtLeast(0))
      payload.addProperty("outcome", outcome.take(TelemetryRedaction.MAX_SHORT_LENGTH))
      // The status is normalized from the free-form outcome, so " Completed " becomes "ok" and
      // "weird" becomes "unknown". The raw outcome still goes in the payload.
      recordEvent(kind = "agent_run", name = null, status = agentRunStatus(outcome), durationMs = null, payload = payload)
    }
  }

  fun recordSessionStart(
    appVersion: String = BuildConfig.VERSION_NAME,
    os: String = "android",
    mode: String? = null,
  ) {
    if (!enabled) return
    runCatching {
      val payload = JsonObject()
      payload.addProperty("app_version", appVersion.take(TelemetryRedaction.MAX_SHORT_LENGTH))
      payload.addProperty("os", os.take(32))
      mode?.takeIf { it.isNotBlank() }?.let { payload.addProperty("mode", it.take(32)) }
      recordEvent(kind = "session_start", name = "app_launch", status = "ok", durationMs = null, payload = payload)
    }
  }

  fun recordError(
    message: String?,
    where: String?,
  ) {
    if (!enabled) return
    runCatching {
      val safeMessage = TelemetryRedaction.redactString(message.orEmpty())
      // This return leaves recordError itself, because runCatching is inline. A null message with
      // a blank where therefore records nothing.
      if (safeMessage.isBlank() && where.isNullOrBlank()) return
      val payload = JsonObject()
      if (safeMessage.isNotBlank()) payload.addProperty("message", safeMessage)
      where?.takeIf { it.isNotBlank() }?.let { payload.addProperty("where", TelemetryRedaction.redactString(it, maxLength = TelemetryRedaction.MAX_SHORT_LENGTH)) }
      // A null where falls back to the name "error".
      recordEvent(kind = "error", name = where?.take(TelemetryEvent.MAX_NAME_LENGTH) ?: "error", status = "error", durationMs = null, payload = payload)
    }
  }

  fun flush() {
    if (!enabled) return
    val activeUploader = uploader ?: return
    // Fire-and-forget: the caller does not wait for the upload, and its errors are swallowed.
    scope.launch { runCatching { activeUploader.flush() } }
  }

  fun setEnabled(value: Boolean) {
    // The in-memory flag changes first, so it takes effect even if persisting fails or prefs is
    // still null.
    enabled = value
    runCatching { prefs?.putBoolean(TelemetryQueue.PREFS_ENABLED_KEY, value) }
    // Re-enabling tries to send events queued while telemetry was off.
    if (value) flush()
  }

  private fun recordEvent(
    kind: String,
    name: String?,
    status: String,
    durationMs: Long?,
    payload: JsonObject?,
  ) {
    // Checked here too because record reaches this method without its own enabled check.
    if (!enabled) return
    val activeQueue = queue ?: return
    runCatching {
      // If sanitization fails, the event is still recorded, just with a null payload.
      val sanitizedPayload = runCatching { TelemetryRedaction.sanitizeJson(payload) }.getOrNull()
      val event =
        TelemetryEvent.create(
          kind = kind,
          name = name,
          status = status,
          durationMs = durationMs,
          payload = sanitizedPayload,
        )
      // The event is built on the caller's thread, but the append runs on the multi-threaded IO
      // dispatcher. Two quick records may therefore append in either order.
      scope.launch { runCatching { activeQueue.append(event) } }
    }
  }

  private fun mapToJson(map: Map<String, Any?>): JsonObject? =
    runCatching {
      val tree = gson.toJsonTree(map)
      if (tree != null && tree.isJsonObject) tree.asJsonObject else null
    }.getOrNull()

  private fun jsonToGson(json: JSONObject): JsonObject? =
    runCatching { TelemetryJson.parseObject(json.toString()) }.getOrNull()

  private suspend fun postEnvelope(envelope: TelemetryEnvelope): Int {
    // A new client is built per post. The lambda reads the login at request time, so a later login
    // is picked up.
    val service = ApiClient(baseUrl = AppConfig.baseUrl, loginProvider = { loginProvider() }).service
    val payload = gson.toJsonTree(envelope).asJsonObject
    val response = service.ingestTelemetry(payload)
    // Both bodies are closed so the connection is released. Close failures are ignored so the
    // status code is still returned.
    runCatching {
      response.body()?.close()
      response.errorBody()?.close()
    }
    return response.code()
  }

  /**
   * Trims and lowercases with the root locale so that matching does not depend on the device
   * language. Synonyms fold into five statuses, and anything else becomes "unknown".
   */
  private fun agentRunStatus(outcome: String): String =
    when (outcome.trim().lowercase(Locale.ROOT)) {
      "success", "succeeded", "ok", "complete", "completed" -> "ok"
      "error", "failed", "failure" -> "error"
      "timeout", "timed_out" -> "timeout"
      "cancelled", "canceled", "aborted" -> "cancelled"
      "denied", "blocked" -> "denied"
      else -> "unknown"
    }
}
