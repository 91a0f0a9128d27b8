/*
 * Hosts one meeting page in an Android WebView and bridges it to native camera and microphone
 * grants, file picking, export saving, clipboard, sharing and a guarded close. createWebView must
 * run first: it configures the WebView, registers the aaaaiNative message listener and installs
 * clients whose callbacks store a pending permission request, file callback or export. The owner
 * supplies the three launch lambdas. When each launched screen returns, the owner calls
 * finishPermissionRequest, finishFileSelection, or takeExport followed by saveExport. close waits
 * up to 30 seconds for the page to send closeReady, and destroy clears every pending item and
 * tears the WebView down.
 */
package com.evlelio.aaaai.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.evlelio.aaaai.data.MeetingOrigin
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * The constructor lambdas only receive user-facing error text and loading or closing flags;
 * nothing is read back from them.
 */
internal class MeetingWebHost(
    private val context: Context,
    private val origin: MeetingOrigin,
    private val reportError: (String) -> Unit,
    private val setLoading: (Boolean) -> Unit,
    private val setClosing: (Boolean) -> Unit,
) {
    /**
     * Null before createWebView and after destroy, so every webView?. call is then a no-op.
     */
    private var webView: WebView? = null
    /**
     * Holds at most one request; a newer request, a page start, suspendCapture or destroy denies
     * the older one so the page is never left waiting.
     */
    private var pendingPermission: PermissionRequest? = null
    /**
     * Each path that drops this callback first passes null to it, which the page sees as a
     * cancelled selection.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Only one export can be in flight; startExport ignores others until takeExport clears this.
     */
    private var pendingExport: MeetingExport? = null
    /**
     * Set only by destroy; it makes trustedPage false from then on.
     */
    private var destroyed = false
    /**
     * Non-null while a close waits for closeReady; it also makes a second close call return early.
     */
    private var onClose: (() -> Unit)? = null
    private val main = Handler(Looper.getMainLooper())

    /** Requests the missing runtime permissions; does nothing until replaced. */
    var launchPermissions: (Array<String>) -> Unit = {}

    /** Launches the page's file-chooser intent; does nothing until replaced. */
    var launchFileChooser: (Intent) -> Unit = {}

    /** Launches the document picker for saving an export; does nothing until replaced. */
    var launchSaveFile: (Intent) -> Unit = {}

    /**
     * Fires 30 seconds after close if no closeReady arrived; clearing onClose means a late
     * closeReady will not close the window.
     */
    private val closeTimeout = Runnable {
        onClose = null
        setClosing(false)
        reportError("The meeting is still saving. Check the connection and try closing again.")
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView() = WebView(context).also { webView = it }.apply {
        // File and content access are off, mixed content is refused and pop-up windows are
        // disabled; media may start without a user gesture.
        with(settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            allowFileAccess = false
            allowContentAccess = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
        }
        // First-party cookies are kept so saveExport can forward the session cookies; third-party
        // cookies are refused.
        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, false)
        }
        // Without message listener support the page cannot post messages, so setup stops here
        // before the clients and loadUrl, leaving the WebView blank.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            reportError("Update Android System WebView to enable meetings and safe close controls.")
            setLoading(false)
            return@apply
        }
        // Messages are accepted only from the top frame of a matching origin while the WebView is
        // still on a meeting page.
        WebViewCompat.addWebMessageListener(this, "aaaaiNative", setOf(origin.rule)) { view, message, source, isMainFrame, _ ->
            if (!isMainFrame || !origin.contains(source.toString()) || !origin.isMeetingPage(view.url)) return@addWebMessageListener
            // Null data becomes an empty string, which JSONObject rejects and reportError then
            // shows.
            val payload = message.data.orEmpty()
            // Payloads over 2,097,152 characters are dropped without any error.
            if (payload.length > 2 * 1024 * 1024) return@addWebMessageListener
            // Any exception from parsing or from handleMessage, including error() and a failed
            // startActivity, is turned into a reportError call.
            runCatching { handleMessage(JSONObject(payload)) }.onFailure {
                reportError(it.message ?: "Could not complete the meeting action.")
            }
        }

        webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                pendingPermission?.deny()
                pendingPermission = null
                // Both the requesting origin and the page currently shown must pass, or the
                // request is denied.
                if (!origin.contains(request.origin.toString()) || !trustedPage()) {
                    request.deny(); return
                }
                // Keeps only capture resources, e.g. a request for audio plus protected media
                // becomes just audio.
                val permissions = request.resources.filter {
                    it == PermissionRequest.RESOURCE_AUDIO_CAPTURE || it == PermissionRequest.RESOURCE_VIDEO_CAPTURE
                }
                if (permissions.isEmpty()) { request.deny(); return }
                pendingPermission = request
                // Video maps to CAMERA and audio to RECORD_AUDIO; distinct stops a permission from
                // being asked twice.
                val required = permissions.map(::resourcePermission)
                val missing = required.filterNot(::hasPermission).distinct()
                // If every permission is already held the page is answered now; otherwise the
                // owner asks the user and then calls finishPermissionRequest.
                if (missing.isEmpty()) finishPermissionRequest() else launchPermissions(missing.toTypedArray())
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest) {
                // Identity check, so cancelling an older request leaves a newer pending one alone.
                if (pendingPermission === request) pendingPermission = null
            }

            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean {
                // Returning false tells WebView this callback was not taken.
                if (!trustedPage()) return false
                // Any earlier chooser still waiting is resolved as cancelled before being
                // replaced.
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                try {
                    launchFileChooser(params.createIntent())
                } catch (_: Exception) {
                    // If no activity can handle the intent, the page is answered at once with
                    // null.
                    fileCallback = null
                    callback.onReceiveValue(null)
                    reportError("No file picker is available.")
                }
                // True even after a failed launch, because the callback has already been answered.
                return true
            }
        }

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // URLs accepted by origin, and blob navigations it allows, stay inside the
                // WebView.
                if (origin.contains(url)) return false
                if (origin.allowsBlobNavigation(url, request.isForMainFrame)) return false
                // Ignore sub-resource/redirect third-party navigations, but let a real
                // user tap open another browser instead of becoming a dead end.
                if (request.isForMainFrame && request.hasGesture() &&
                    request.url.scheme in setOf("https", "http")
                ) {
                    // runCatching drops failures such as no app handling the link.
                    runCatching { this@apply.context.startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
                }
                // Every other navigation is blocked inside the WebView.
                return true
            }

            override fun onPageStarted(
                view: WebView,
                url: String?,
                favicon: Bitmap?,
            ) {
                // A pending permission belongs to the page being left, so it is denied on each new
                // page start.
                pendingPermission?.deny()
                pendingPermission = null
                // Also covers loads that never pass through shouldOverrideUrlLoading, such as
                // loadUrl calls.
                if (!origin.contains(url)) { view.stopLoading(); return }
                setLoading(true)
            }

            override fun onPageFinished(
                view: WebView,
                url: String?,
            ) {
                setLoading(false)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Sub-resource failures are ignored; only a failed main document reports an error.
                if (request.isForMainFrame) {
                    setLoading(false)
                    reportError("Unable to open meetings. Check your connection and reopen this window.")
                }
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError,
            ) {
                // The load is always cancelled, never continued, on a certificate error.
                handler.cancel()
                setLoading(false)
                reportError("The meeting server's secure connection could not be verified.")
            }
        }

        // A download runs only if origin.downloadUrl returns a URL; a blank MIME type becomes
        // application/octet-stream.
        setDownloadListener { url, _, _, mimeType, _ ->
            val export = origin.downloadUrl(url)?.let {
                MeetingExport("meeting-recording", mimeType.ifBlank { "application/octet-stream" }, url = it)
            }
            if (export == null) {
                reportError("This download is unavailable. Use Export notes for transcripts.")
            } else {
                startExport(export)
            }
        }
        loadUrl(origin.meetingUrl)
    }

    /**
     * Re-evaluated at each callback because the page can navigate after a request starts.
     */
    private fun trustedPage(): Boolean = !destroyed && origin.isMeetingPage(webView?.url)

    /**
     * Any resource other than video maps to RECORD_AUDIO; callers filter to capture resources
     * first.
     */
    private fun resourcePermission(resource: String): String = if (resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
        Manifest.permission.CAMERA
    } else {
        Manifest.permission.RECORD_AUDIO
    }

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Re-checks page and origin, since the page may change while the system dialog is open. It
     * grants only resources whose permission is now held, so if the microphone is allowed but the
     * camera is denied, only audio is granted.
     */
    fun finishPermissionRequest() {
        val request = pendingPermission ?: return
        pendingPermission = null
        if (!trustedPage() || !origin.contains(request.origin.toString())) { request.deny(); return }
        val granted = request.resources.filter { resource ->
            (resource == PermissionRequest.RESOURCE_AUDIO_CAPTURE || resource == PermissionRequest.RESOURCE_VIDEO_CAPTURE) &&
                hasPermission(resourcePermission(resource))
        }
        if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
    }

    /**
     * The picked files reach the page only if it is still the meeting page; otherwise it gets
     * null.
     */
    fun finishFileSelection(resultCode: Int, data: Intent?) {
        fileCallback?.onReceiveValue(
            if (trustedPage()) WebChromeClient.FileChooserParams.parseResult(resultCode, data) else null,
        )
        fileCallback = null
    }

    /**
     * optString yields an empty string for a missing action, so missing or unknown actions fall
     * through and do nothing.
     */
    private fun handleMessage(message: JSONObject) {
        when (message.optString("action")) {
            "closeReady" -> {
                // onClose is read and cleared before it is invoked, so a repeated closeReady
                // cannot run it twice.
                main.removeCallbacks(closeTimeout)
                setClosing(false)
                val complete = onClose
                onClose = null
                if (message.optBoolean("canClose")) complete?.invoke() else reportError("Some recordings have not finished saving. Keep this window open and retry.")
            }
            "export" -> startExport(
                MeetingExport(
                    filename = message.optString("filename").safeFilename(),
                    mimeType = "text/plain",
                    text = message.optString("text"),
                ),
            )
            "download" -> {
                // error throws, and the message listener turns that into reportError.
                val download = origin.downloadUrl(message.optString("url"))
                    ?: error("The download is not on the meeting server.")
                startExport(
                    MeetingExport(
                        filename = message.optString("filename").safeFilename(),
                        mimeType = "application/octet-stream",
                        url = download,
                    ),
                )
            }
            "copy" -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("Meeting link", message.optString("text")))
            "share" -> {
                // Shared text is capped at 200,000 characters.
                val text = message.optString("text").take(200_000)
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text)
                context.startActivity(Intent.createChooser(intent, "Share meeting"))
            }
        }
    }

    /**
     * Keeps the part after the last slash or backslash, e.g. "../notes/a.txt" becomes "a.txt". It
     * strips control characters and caps the name at 180 characters; a blank or missing name
     * becomes meeting-notes.txt.
     */
    private fun String.safeFilename(): String {
        val candidate = substringAfterLast('/').substringAfterLast('\\')
            .replace(Regex("[\\p{Cntrl}]"), "").take(180)
        return candidate.ifBlank { "meeting-notes.txt" }
    }

    /**
     * A second export while one is pending is dropped without an error.
     */
    private fun startExport(export: MeetingExport) {
        if (!trustedPage() || pendingExport != null) return
        pendingExport = export
        try {
            launchSaveFile(
                Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(export.mimeType).putExtra(Intent.EXTRA_TITLE, export.filename),
            )
        } catch (_: Exception) {
            pendingExport = null
            reportError("No file save location is available.")
        }
    }

    /**
     * Returns the export and clears it; the owner calls this when the save picker returns, then
     * passes a chosen Uri to saveExport.
     */
    fun takeExport(): MeetingExport? = pendingExport.also { pendingExport = null }

    /**
     * execute is synchronous, so this blocks the calling thread until the file is fully written;
     * failures are thrown to the caller.
     */
    fun saveExport(export: MeetingExport, destination: Uri) {
        check(!destroyed) { "The meeting window was closed." }
        context.contentResolver.openOutputStream(destination, "w").use { stream ->
            val output = checkNotNull(stream) { "Could not open the selected file." }
            // Text exports are written as UTF-8, and the return skips the network path while use
            // still closes the stream.
            export.text?.let { output.write(it.toByteArray()); return }
            // The stored URL is checked again with origin.downloadUrl before any request is made.
            val url = checkNotNull(origin.downloadUrl(export.url)) { "The download is not on the meeting server." }
            // Redirects are not followed, so a 3xx response fails the isSuccessful check below.
            val client = OkHttpClient.Builder().followRedirects(false).followSslRedirects(false)
                .readTimeout(120, TimeUnit.SECONDS).build()
            // WebView cookies are forwarded so the server sees the page's session; with no cookie
            // the header is empty.
            val cookies = CookieManager.getInstance().getCookie(url).orEmpty()
            val request = Request.Builder().url(url).header("Cookie", cookies).build()
            FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                check(response.isSuccessful) { "Download failed (${response.code}). Reopen the file after signing in." }
                checkNotNull(response.body).byteStream().use { input -> input.copyTo(output) }
            }
        }
    }

    /**
     * Ignored while a close is already waiting; off the meeting page, onDone runs at once.
     */
    fun close(onDone: () -> Unit) {
        if (onClose != null) return
        if (!trustedPage()) { onDone(); return }
        onClose = onDone
        setClosing(true)
        // Calls CollaborationNative.prepareToClose when the page defines it. Otherwise it posts
        // closeReady with canClose true itself, but only if no visible #leave-call element exists;
        // if one does, nothing is posted and closeTimeout fires.
        webView?.evaluateJavascript(
            "(async()=>{if(window.CollaborationNative){await window.CollaborationNative.prepareToClose();}" +
                "else if(!document.querySelector('#leave-call:not([hidden])')){window.aaaaiNative?.postMessage(JSON.stringify({action:'closeReady',canClose:true}));}})()",
            null,
        )
        // 30,000 ms is the limit for closeReady before closeTimeout runs.
        main.postDelayed(closeTimeout, 30_000)
    }

    /**
     * Denies any pending permission, asks the page to suspend only while it is still the meeting
     * page, then pauses the WebView.
     */
    fun suspendCapture() {
        pendingPermission?.deny()
        pendingPermission = null
        if (trustedPage()) webView?.evaluateJavascript("window.CollaborationNative?.suspend?.()", null)
        webView?.onPause()
    }

    fun resume() {
        webView?.onResume()
    }

    /**
     * Returns early if already destroyed, so repeated calls have no effect.
     */
    fun destroy() {
        if (destroyed) return
        destroyed = true
        main.removeCallbacks(closeTimeout)
        pendingPermission?.deny()
        pendingPermission = null
        fileCallback?.onReceiveValue(null)
        fileCallback = null
        webView?.run {
            // pagehide is dispatched before the page is replaced with about:blank, so its handlers
            // still run; the WebView is destroyed last.
            evaluateJavascript("window.dispatchEvent(new Event('pagehide'))", null)
            stopLoading()
            loadUrl("about:blank")
            removeAllViews()
            destroy()
        }
        webView = null
    }
}
