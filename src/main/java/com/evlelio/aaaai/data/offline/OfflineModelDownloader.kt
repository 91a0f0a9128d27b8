/*
 * Downloads GGUF model files over HTTP into a private app directory and reports the run through
 * three state flows: progress, the model ID being fetched, and the last error message. download
 * runs on the IO dispatcher and stores its own Job so cancelDownload can cancel it. It streams the
 * response body into the file named by getModelFile and clears the ID and progress flows on
 * success, on an HTTP error status and on any exception. On an exception or cancellation it also
 * deletes the file at the model's path.
 */
package com.evlelio.aaaai.data.offline

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 離線模型下載器 - 在 App 內下載
 * 從 Hugging Face 下載 GGUF 到 App 內部目錄
 */
class OfflineModelDownloader(private val context: Context) {

    companion object {
        private const val DIR_NAME = "offline_models"

        /** 模型 ID -> 下載 URL（GGUF 格式） */
        private val MODEL_URLS: Map<String, String> = mapOf(
            "llama3_2_1B_4bit" to "https://huggingface.co/QuantFactory/Llama-3.2-1B-GGUF/resolve/main/Llama-3.2-1B-Instruct-Q4_K_M.gguf",
            "llama3_2_3B_4bit" to "https://huggingface.co/QuantFactory/Llama-3.2-3B-GGUF/resolve/main/Llama-3.2-3B-Instruct-Q4_K_M.gguf",
            "smolLM_135M_4bit" to "https://huggingface.co/bartowski/smolLM2-135M-Instruct-GGUF/resolve/main/smolLM2-135M-Instruct-Q4_K_M.gguf",
            "phi4bit" to "https://huggingface.co/bartowski/Phi-2-GGUF/resolve/main/Phi-2-Q4_K_M.gguf",
            "qwen2_5_1_5b" to "https://huggingface.co/Qwen/Qwen2.5-1.5B-Instruct-GGUF/resolve/main/qwen2.5-1.5b-instruct-q4_k_m.gguf"
        )
    }

    /**
     * OkHttp's read timeout limits the wait between reads, not the whole transfer, so a large file
     * does not time out while bytes keep arriving.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Holds null while idle and a value from 0 to 1 during a download.
     */
    private val _downloadProgress = MutableStateFlow<Float?>(null)
    val downloadProgress: StateFlow<Float?> = _downloadProgress.asStateFlow()

    private val _downloadingModelId = MutableStateFlow<String?>(null)
    val downloadingModelId: StateFlow<String?> = _downloadingModelId.asStateFlow()

    private val _downloadError = MutableStateFlow<String?>(null)
    val downloadError: StateFlow<String?> = _downloadError.asStateFlow()

    /**
     * Set by download and read by cancelDownload.
     */
    private var downloadJob: Job? = null

    /**
     * getDir creates the directory if it does not exist yet.
     */
    val offlineModelsDir: File get() = context.getDir(DIR_NAME, Context.MODE_PRIVATE)

    fun getModelFile(modelId: String): File {
        // Every character outside letters, digits, underscore, dot and hyphen becomes an
        // underscore, so "a/b:c" is stored as "a_b_c.gguf". IDs that differ only in such
        // characters map to the same file.
        val safeId = modelId.replace(Regex("[^a-zA-Z0-9_.-]"), "_")
        return File(offlineModelsDir, "$safeId.gguf")
    }

    /**
     * Checks only that the file exists, not its size or content.
     */
    fun isModelFilePresent(modelId: String): Boolean = getModelFile(modelId).exists()

    /**
     * 取得模型下載 URL
     */
    fun getDownloadUrl(modelId: String): String? = MODEL_URLS[modelId]

    /**
     * 是否有下載 URL（可下載此模型）
     */
    fun isDownloadable(modelId: String): Boolean = MODEL_URLS.containsKey(modelId)

    /**
     * 下載模型到 App 內部目錄
     * @return 成功時回傳檔案，失敗時回傳含例外的 failure
     */
    suspend fun download(modelId: String): Result<File> = withContext(Dispatchers.IO) {
        // An unknown ID fails here, before the progress and ID flows are touched.
        val url = MODEL_URLS[modelId] ?: run {
            _downloadError.value = "No download URL for model: $modelId"
            return@withContext Result.failure(IllegalArgumentException("Unknown model: $modelId"))
        }

        // This is the Job of the withContext block, so cancelling it stops only this download.
        downloadJob = coroutineContext[Job]
        _downloadingModelId.value = modelId
        _downloadProgress.value = 0f
        _downloadError.value = null

        try {
            val request = Request.Builder().url(url).build()
            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

            if (!response.isSuccessful) {
                response.close()
                _downloadError.value = "HTTP ${response.code}"
                _downloadingModelId.value = null
                _downloadProgress.value = null
                return@withContext Result.failure(Exception("Download failed: ${response.code}"))
            }

            val body = response.body ?: run {
                _downloadError.value = "Empty response"
                return@withContext Result.failure(Exception("Empty response"))
            }

            // This is -1 when the server sends no length.
            val contentLength = body.contentLength()
            val outFile = getModelFile(modelId)

            body.byteStream().use { input ->
                FileOutputStream(outFile).use { output ->
                    val buf = ByteArray(8192)
                    var total = 0L
                    var read: Int
                    // The also block stores each chunk's byte count in read before it is compared
                    // with -1, which marks end of stream.
                    while (input.read(buf).also { read = it } != -1) {
                        // A cancelled download stops here; the catch below removes the partial file.
                        ensureActive()
                        output.write(buf, 0, read)
                        total += read
                        // With 4096 of 8192 bytes written, progress is 0.5. With an unknown
                        // length, it stays 0 until the loop ends.
                        val progress = if (contentLength > 0) {
                            (total.toFloat() / contentLength).coerceIn(0f, 1f)
                        } else 0f
                        _downloadProgress.value = progress
                    }
                }
            }

            // Progress becomes null right after this. Since StateFlow keeps only the latest value,
            // a slow collector may never see 1.
            _downloadProgress.value = 1f
            _downloadingModelId.value = null
            _downloadProgress.value = null
            Result.success(outFile)
        } catch (e: Exception) {
            // A cancel is no error.
            if (e !is CancellationException) _downloadError.value = e.message ?: "Download failed"
            _downloadingModelId.value = null
            _downloadProgress.value = null
            // The file is deleted here for cancellation as well as for errors.
            val modelFile = getModelFile(modelId)
            if (modelFile.exists()) modelFile.delete()
            Result.failure(e)
        }
    }

    /**
     * The flows are cleared right away, without waiting for the cancelled download to reach its
     * catch block. If no download has started, this only clears the flows.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
        _downloadingModelId.value = null
        _downloadProgress.value = null
    }

    fun clearDownloadError() {
        _downloadError.value = null
    }
}
