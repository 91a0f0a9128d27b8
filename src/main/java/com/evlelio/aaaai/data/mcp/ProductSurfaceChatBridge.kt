/*
 * Sends JSON POST requests to product-surface routes on the configured backend and publishes each
 * result through two state flows. The prefill flow is shared by three writers and readers.
 * prefillComposer fills it with a suggestion, invoke overwrites it with the result of a completed
 * call, and consumePrefill reads and clears it in one atomic step. Every invoke records one
 * telemetry event, whether the call succeeds, returns an HTTP error or throws. Exceptions are
 * rethrown after they are recorded.
 */
package com.evlelio.aaaai.data.mcp

import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object ProductSurfaceChatBridge {
    /**
     * One client is shared by every call, so its connection pool is reused. Each call goes through
     * FirebasePerfOkHttpClient.execute so that it is traced for performance.
     */
    private val client = OkHttpClient()
    /**
     * An empty string means no composer text is pending. The flow is written by prefillComposer
     * and invoke and cleared by consumePrefill.
     */
    private val _prefill = MutableStateFlow("")
    val prefill: StateFlow<String> = _prefill.asStateFlow()
    /**
     * Holds the full, untruncated text of the most recent call that got an HTTP response,
     * including error responses. It is left unchanged when invoke throws.
     */
    private val _lastResult = MutableStateFlow("")
    val lastResult: StateFlow<String> = _lastResult.asStateFlow()

    fun prefillComposer(title: String, route: String) {
        // This replaces any pending text. For example, the title "prompt-cost-ledger" with the
        // route "/api/product/prompt-cost-ledger" gives "Use product surface prompt-cost-ledger
        // (/api/product/prompt-cost-ledger)".
        _prefill.value = "Use product surface $title ($route)"
    }

    /**
     * getAndUpdate returns the current text and sets "" in one atomic step, so two concurrent
     * callers cannot both receive the same text. It returns "" when nothing is pending.
     */
    fun consumePrefill(): String = _prefill.getAndUpdate { "" }

    /**
     * The blocking HTTP call runs on the IO dispatcher, so callers only suspend. A non-2xx
     * response comes back as an error string, not an exception. Failures to build or send the
     * request, or to read the response, throw. When jsonBody is non-blank, action is ignored.
     */
    suspend fun invoke(route: String, action: String? = null, jsonBody: String? = null): String =
        withContext(Dispatchers.IO) {
            // This start time is read on both the success path and the exception path, so the
            // durations in telemetry cover the whole call.
            val start = System.currentTimeMillis()
            // The metadata is built before the try so that the catch block can report the same
            // fields. It records the body length, never the body content.
            val meta = buildMap {
                put("route", route)
                if (!action.isNullOrBlank()) put("action", action)
                // This counts the jsonBody argument, not the body actually sent. A null jsonBody
                // and calls that send only an action both give 0, while a blank jsonBody of two
                // spaces gives 2 even though the action or run body is sent instead.
                put("body_chars", jsonBody?.length ?: 0)
            }
            try {
                // All trailing slashes on the base URL are trimmed and a leading slash is added to
                // the route when it is missing. So a base ending in "/" joined with the route
                // "api/product/x" has exactly one slash between them.
                val url =
                    AppConfig.baseUrl.trimEnd('/') + if (route.startsWith("/")) route else "/$route"
                // An explicit JSON body wins; otherwise wrap the action, or just trigger a run
                val body =
                    when {
                        // A blank jsonBody, such as "  ", does not count as explicit and falls
                        // through to the action or run branch.
                        !jsonBody.isNullOrBlank() -> jsonBody
                        // Double quotes are stripped and the rest escaped as JSON. For example,
                        // say"hi becomes {"action":"sayhi"}.
                        !action.isNullOrBlank() -> JSONObject().put("action", action.replace("\"", "")).toString()
                        else -> "{\"run\":true}"
                    }
                // Every call is a POST with an application/json content type, including the
                // default run body.
                val request =
                    Request.Builder()
                        .url(url)
                        .post(body.toRequestBody("application/json".toMediaType()))
                        .build()
                // execute blocks the IO thread until the response arrives. use closes the response
                // after the body has been read, on success and on failure.
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    val text = response.body?.string().orEmpty()
                    // A status outside 200–299 is turned into text carrying the code and the body,
                    // so callers see the error as a string. A successful empty or blank body
                    // becomes "product surface ok".
                    val out = if (!response.isSuccessful) "product surface HTTP ${response.code}: $text" else text.ifBlank { "product surface ok" }
                    // This is stored before the prefill write and the telemetry call, so
                    // lastResult is current even if one of those later steps throws.
                    _lastResult.value = out
                    // This overwrites any suggestion left by prefillComposer. The result is capped
                    // at 4,000 characters; lastResult and the return value keep the full text.
                    _prefill.value = out.take(4_000)
                    // The outcome is "ok" or "error" by HTTP status, with a 500-character preview
                    // of the result. The error field carries "HTTP <code>" only on failure.
                    SurfaceTelemetry.recordToolCall(
                        "product_surface",
                        meta,
                        if (response.isSuccessful) "ok" else "error",
                        System.currentTimeMillis() - start,
                        out.take(500),
                        if (response.isSuccessful) null else "HTTP ${response.code}",
                    )
                    // The full result is returned, not the 4,000-character prefill copy.
                    out
                }
            } catch (e: Exception) {
                // This catches failures from building the URL, executing the call and reading the
                // body. No preview is recorded and neither state flow is touched.
                SurfaceTelemetry.recordToolCall(
                    "product_surface",
                    meta,
                    "error",
                    System.currentTimeMillis() - start,
                    null,
                    e.message,
                )
                // Rethrowing lets the caller handle the failure, because this method has no
                // fallback result for it.
                throw e
            }
        }
}
