package com.evlelio.aaaai.data.telemetry

import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Background uploader with this retry contract:
 *
 *  - Fires an immediate flush on [start], then a periodic loop every
 *    [flushIntervalMs] (60s default) until [stop].
 *  - POSTs batches read from the queue.
 *  - 200-299 → [TelemetryQueue.markUploaded], reset counters, immediately
 *    try the next batch.
 *  - 413 → halve the batch size and retry immediately (server says too big).
 *    at 1 event still 413 → backoff.
 *  - 400 → drop the batch + record a protocol error (rate-limited to one
 *    synthetic error event per hour). NEVER retry.
 *  - 401/403 → backoff silently.
 *  - other / transport failure → exponential backoff.
 *  - Backoff: base [retryBaseMs] (30s default) doubling per consecutive
 *    failure, capped at [retryMaxMs] (15 min default).
 */
class TelemetryUploader(
    private val queue: TelemetryQueue,
    private val sessionId: String,
    private val surfaceVersion: String?,
    private val enabled: () -> Boolean = { true },
    /** POSTs one envelope; returns the HTTP code. */
    private val post: suspend (TelemetryEnvelope) -> Int,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val retryBaseMs: Long = TelemetryBackoff.BASE_MS,
    private val retryMaxMs: Long = TelemetryBackoff.MAX_MS,
    private val timeoutMs: Long = 20_000L,
    private val flushIntervalMs: Long = 60_000L,
) {

    private val flushMutex = Mutex()
    private val started = AtomicBoolean(false)

    @Volatile
    private var loopJob: Job? = null
    // Read on the first post, not at construction.
    private val deviceId by lazy { queue.deviceId() }

    /** Launch the periodic uploader loop in [scope]. Idempotent. The first
     * flush fires immediately on start, then the loop sleeps
     * [flushIntervalMs] between subsequent flushes. */
    fun start(scope: CoroutineScope) {
        if (!started.compareAndSet(false, true)) return
        loopJob = scope.launch {
            while (isActive) {
                runCatching { flush() }
                    .onFailure { if (it is CancellationException) throw it }
                delay(flushIntervalMs)
            }
        }
    }

    fun stop() {
        loopJob?.cancel()
        loopJob = null
        // Clearing the flag lets a later start() launch a new loop.
        started.set(false)
    }

    /**
     * One upload pass: drain batches until the queue is empty, a failure
     * forces a backoff, or [MAX_BATCHES_PER_FLUSH] batches are reached.
     * Unless [force] is set, the pass is skipped while a backoff is pending.
     */
    suspend fun flush(force: Boolean = false) = withContext(Dispatchers.IO) {
        // A disabled uploader returns without taking the lock.
        if (!enabled()) return@withContext
        // Serialises the loop's flush and any direct flush(), so the same batch is not posted
        // twice at once.
        flushMutex.withLock {
            var batchSize = TelemetryQueue.MAX_BATCH
            var batch = queue.readBatch(batchSize)
            // An empty queue returns before the backoff check, so nothing is read or written to
            // sync state.
            if (batch.isEmpty) return@withLock
            if (!force) {
                queue.syncState().let { state ->
                    if (state.failureCount > 0 && state.nextAttemptAtMs > nowMs()) return@withLock
                }
            }
            var batchesSent = 0
            // This bounds one pass; whatever is left waits for the next interval.
            while (batch.events.isNotEmpty() && batchesSent < MAX_BATCHES_PER_FLUSH) {
                batchesSent += 1
                val outcome = postBatch(batch)
                when (outcome.kind) {
                    Kind.SUCCESS -> {
                        queue.markUploaded(batch.eventIds)
                        queue.updateSyncState {
                            it.copy(
                                lastAttemptAt = nowIso(nowMs()),
                                lastSuccessAt = nowIso(nowMs()),
                                failureCount = 0,
                                nextAttemptAtMs = 0L,
                                lastHttpStatus = outcome.httpCode,
                            )
                        }
                        // Reset to a full batch for the next one.
                        batchSize = TelemetryQueue.MAX_BATCH
                        batch = queue.readBatch(batchSize)
                    }
                    Kind.TOO_LARGE -> {
                        // At size 1, halving cannot shrink the batch any further. With the 100
                        // default, the sizes tried are 100, 50, 25, 12, 6, 3 and 1, so seven posts
                        // happen before backoff. Each of them counts toward MAX_BATCHES_PER_FLUSH.
                        if (batchSize <= 1) {
                            // Server rejects even a single event — back off.
                            applyBackoff(outcome.httpCode)
                            return@withLock
                        }
                        batchSize = (batchSize / 2).coerceAtLeast(1)
                        batch = queue.readBatch(batchSize)
                    }
                    Kind.BAD_REQUEST -> {
                        // Drop the batch and record a protocol error, no retry.
                        queue.markUploaded(batch.eventIds)
                        recordProtocolError()
                        queue.updateSyncState {
                            it.copy(
                                lastAttemptAt = nowIso(nowMs()),
                                nextAttemptAtMs = 0L,
                                failureCount = 0,
                                lastHttpStatus = outcome.httpCode,
                            )
                        }
                        return@withLock
                    }
                    // Auth failures back off exactly like other failures and raise failureCount.
                    Kind.AUTH, Kind.RETRY -> {
                        applyBackoff(outcome.httpCode)
                        return@withLock
                    }
                }
            }
        }
    }

    private suspend fun postBatch(batch: TelemetryBatch): Outcome {
        val envelope = TelemetryEnvelope(TelemetryEnvelope.SCHEMA_VERSION, TelemetryEnvelope.SURFACE, surfaceVersion, deviceId, sessionId, batch.events)
        return try {
            val code = withTimeout(timeoutMs) { post(envelope) }
            Outcome(classify(code), code)
        } catch (e: TimeoutCancellationException) {
            // withTimeout throws TimeoutCancellationException, a subclass of
            // CancellationException, so this catch must come before the next one. ensureActive
            // rethrows only if the outer job was cancelled; a timeout on its own becomes a
            // retryable failure.
            coroutineContext.ensureActive()
            Outcome(Kind.RETRY)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so stop() can end a post in flight; the Throwable catch
            // below would otherwise swallow it.
            throw e
        } catch (e: Throwable) {
            Outcome(Kind.RETRY)
        }
    }

    private fun classify(code: Int): Kind = when {
        code in 200..299 -> Kind.SUCCESS
        code == 400 -> Kind.BAD_REQUEST
        code == 413 -> Kind.TOO_LARGE
        code == 401 || code == 403 -> Kind.AUTH
        else -> Kind.RETRY
    }

    private suspend fun applyBackoff(httpCode: Int?): Long {
        // The failure count is capped at 30 so the stored counter stays bounded; the delay has
        // already reached its cap long before that.
        val nextFailure = (queue.syncState().failureCount + 1).coerceAtMost(30)
        val delayMs = backoffDelay(nextFailure)
        val now = nowMs()
        queue.updateSyncState {
            it.copy(
                lastAttemptAt = nowIso(now),
                failureCount = nextFailure,
                nextAttemptAtMs = now + delayMs,
                lastHttpStatus = httpCode,
            )
        }
        return delayMs
    }

    /** Exponential backoff: [retryBaseMs] base, doubling, capped at [retryMaxMs]. */
    private fun backoffDelay(failures: Int): Long {
        if (failures <= 1) return retryBaseMs
        var d = retryBaseMs
        // Capping at every step keeps d from overflowing Long, even at 30 failures. With the
        // defaults, failures 1..5 give 30s, 60s, 120s, 240s and 480s. From 6 failures on, the
        // delay is 900s.
        repeat(failures - 1) { d = (d * 2).coerceAtMost(retryMaxMs) }
        return d.coerceIn(retryBaseMs, retryMaxMs)
    }

    /** Best effort: any failure while recording is swallowed. */
    private suspend fun recordProtocolError() {
        try {
            val now = nowMs()
            val last = queue.syncState().lastProtocolErrorAtMs
            if (now - last < PROTOCOL_ERROR_WINDOW_MS) return // already surfaced within the window
            // The window is stamped before the append, so a failing append still uses up the hour.
            queue.updateSyncState { it.copy(lastProtocolErrorAtMs = now) }
            queue.append(
                TelemetryEvent.create(
                    kind = "error",
                    name = "telemetry_upload",
                    status = "error",
                    payload = JsonObject().apply {
                        addProperty("message", "telemetry batch rejected with HTTP 400; dropped")
                        addProperty("where", "telemetry_upload")
                    },
                ),
            )
        } catch (e: Throwable) {
        }
    }

    private fun nowIso(epochMs: Long = System.currentTimeMillis()): String =
        Instant.ofEpochMilli(epochMs).truncatedTo(ChronoUnit.MILLIS).toString()

    companion object {
        private const val MAX_BATCHES_PER_FLUSH = 32
        /** Protocol-error synthetic events are rate-limited to one per hour. */
        const val PROTOCOL_ERROR_WINDOW_MS = 3_600_000L
    }

    private enum class Kind {
        SUCCESS,
        BAD_REQUEST,
        TOO_LARGE,
        AUTH,
        RETRY,
    }

    private data class Outcome(val kind: Kind, val httpCode: Int? = null)
}
