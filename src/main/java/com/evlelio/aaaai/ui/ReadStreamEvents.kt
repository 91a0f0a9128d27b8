/*
 * Reads a server-sent event stream line by line and folds each decoded event into the view model's
 * per-chat state flows. Stage and message fields set a status text. Delta chunks accumulate in the
 * streaming-content map behind a placeholder assistant message. A complete event with a response
 * replaces that placeholder with the final text and attachments, then clears the streaming entry.
 * The caller's AtomicReference receives that complete event, so the caller can tell afterwards
 * whether the stream actually finished.
 */
package com.evlelio.aaaai.ui

import com.evlelio.aaaai.data.api.ChatMessage
import com.evlelio.aaaai.data.api.StreamEvent
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update
import okhttp3.ResponseBody

/**
 * Returns normally both after a complete event and at end of stream; only lastComplete tells the
 * two apart.
 */
internal suspend fun CoroutineScope.readStreamEvents(
    body: ResponseBody,
    vm: MainViewModel,
    chatId: Int,
    modelOverride: String?,
    providerOverride: String?,
    lastComplete: AtomicReference<StreamEvent?>,
) {
    // use closes the reader, and with it the underlying byte stream, on every exit, including the
    // early return and cancellation.
    BufferedReader(InputStreamReader(body.byteStream(), Charsets.UTF_8)).use { rd ->
        var line = rd.readLine()
        while (line != null) {
            // Checked once per line, so cancellation takes effect between lines, not while
            // readLine is blocked.
            ensureActive()
            // Only "data:" lines are decoded; other SSE fields and blank separator lines are
            // skipped.
            if (line.startsWith("data:")) {
                val json = line.removePrefix("data:").trim()
                if (json.isNotEmpty()) {
                    try {
                        // A null result, as for the JSON literal null, is ignored.
                        val event = Gson().fromJson(json, StreamEvent::class.java)
                        if (event != null) {
                            // Show the current stage, capitalised, as a status message
                            event.stage?.let { stage ->
                                val cap = stage.replaceFirstChar { it.uppercase() }
                                // Stage "thinking" shows as "Thinking..."; a message in the same
                                // event overwrites it just below.
                                vm._stageMessage.value = "$cap..."
                            }
                            event.message?.let { msg ->
                                vm._stageMessage.value = msg
                            }

                            event.contextWindow?.let { cw ->
                                vm._contextWindowByChatId.update { it + (chatId to cw) }
                            }

                            // Accumulate delta chunks
                            if (!event.delta.isNullOrEmpty()) {
                                // An empty accumulated string marks the first delta of this turn,
                                // because the entry is removed when a turn completes.
                                val current = vm._streamingContentByChatId.value[chatId] ?: ""
                                if (current.isEmpty()) {
                                    // First delta — create the assistant message placeholder
                                    val existing = (vm._messagesByChatId.value[chatId] ?: emptyList())
                                    // The placeholder has empty content and null extras; the
                                    // complete event later replaces it because it is the last
                                    // assistant message.
                                    vm._messagesByChatId.update { it + (chatId to existing + ChatMessage(
                                        "assistant-${System.currentTimeMillis()}", "assistant", "", null, null, null
                                    )) }
                                }
                                // Appending inside update builds on the latest map, e.g. "Hel"
                                // plus delta "lo" gives "Hello".
                                vm._streamingContentByChatId.update { it + (chatId to (it[chatId] ?: "") + event.delta) }
                            }

                            // Final response — finalize message
                            val finalText = event.response
                            // A response without stage "complete", or a complete stage without a
                            // response, does not finish the turn.
                            if (finalText != null && event.stage == "complete") {
                                // Prefer the response field; fall back to accumulated streaming content when it is empty
                                val streamed = vm._streamingContentByChatId.value[chatId]
                                // An empty response "" with streamed "Hello" shows "Hello"; with
                                // nothing streamed it stays "".
                                val displayText = if (finalText.isNotEmpty()) finalText else (streamed ?: finalText)
                                SurfaceTelemetry.recordChatTurn(
                                    "assistant",
                                    modelOverride,
                                    providerOverride,
                                    displayText.length,
                                )
                                val msgs = (vm._messagesByChatId.value[chatId] ?: emptyList())
                                // A trailing assistant message, such as the delta placeholder, is
                                // replaced; otherwise, as when no deltas arrived, a new one is
                                // appended.
                                if (msgs.isNotEmpty() && msgs.last().role == "assistant") {
                                    val updated = msgs.last().copy(
                                        content = displayText,
                                        experts = event.experts,
                                        generatedImageBase64 = event.generatedImageBase64,
                                        generatedImageURL = event.generatedImageURL,
                                        searchImages = event.searchImages
                                    )
                                    vm._messagesByChatId.update { it + (chatId to (msgs.dropLast(1) + updated)) }
                                } else {
                                    // The two nulls fill the positional parameters between experts
                                    // and the image fields.
                                    vm._messagesByChatId.update { it + (chatId to (msgs + ChatMessage(
                                        "assistant-${System.currentTimeMillis()}", "assistant", displayText,
                                        event.experts,
                                        null,
                                        null,
                                        event.generatedImageBase64,
                                        event.generatedImageURL,
                                        searchImages = event.searchImages
                                    ))) }
                                }
                                // Clear streaming state
                                vm._streamingContentByChatId.update { it - chatId }
                                // Published for the caller only here, just before the read loop
                                // ends.
                                lastComplete.set(event)
                                vm.offlineManager.recordApiSuccess()
                                // Stop reading once the final response has arrived
                                return
                            }
                        }
                    } catch (_: Exception) {
                        // skip malformed SSE lines
                    }
                }
            }
            // Malformed and non-data lines also reach this point, so one bad event does not stop
            // the stream.
            line = rd.readLine()
        }
    }
}
