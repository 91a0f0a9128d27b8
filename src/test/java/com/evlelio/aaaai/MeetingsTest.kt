/*
 * Tests the meetings screen opened from the More menu: each test signs in, waits for the screen's
 * WebView, and then stands in for the page and the WebView by posting bridge messages and calling
 * the WebViewClient and WebChromeClient callbacks directly. The checks cover the URL loaded and
 * the session cookie it carries, loading and error states, permission and file-chooser hand-offs,
 * downloads written to a chosen document off the main thread, clipboard and share, the close
 * handshake with the page, and which senders the bridge accepts.
 */
package com.evlelio.aaaai

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.activity.ComponentDialog
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.evlelio.aaaai.stub.StandInMeeting
import com.evlelio.aaaai.stub.WebViewStandIn
import com.evlelio.aaaai.stub.meetings
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The meetings screen from the main menu. Robolectric's WebView loads no page and runs no
 * JavaScript, so these tests act as the page and the WebView would: they post the page's bridge
 * messages to the listener the app registered (WebViewStandIn.postMessage, as
 * `window.aaaaiNative.postMessage` would) and call the WebView clients' callbacks, then check what
 * the app does.
 */
class MeetingsTest : AppTestBase() {
    override fun beforeLaunch() {
        // Installed before launch so it is in place before the screen creates its WebView.
        WebViewStandIn.install()
        // Answered before: MainActivity asks for it at start, and Android runs one request at a time.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private val page get() = "${backend.baseUrl}/meet?native=android"
    private val web get() = WebViewStandIn.webView!!
    /**
     * Any node with progress-bar info means the screen still shows its loading indicator.
     */
    private val loading = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)!!

    /**
     * Waits until a WebView exists; web dereferences it with !!, so it must not be used before
     * this.
     */
    private fun open() {
        signIn()
        waitForText("Start a new chat")
        compose.onNodeWithContentDescription("More").performClick()
        click("Chats & meetings")
        waitFor { WebViewStandIn.webView != null }
    }

    /**
     * mainFrame false posts as a subframe would; the test fails if postMessage returns false, and
     * waitForIdle lets the app act on the message.
     */
    private fun post(json: String, mainFrame: Boolean = true) {
        assertTrue(WebViewStandIn.postMessage(web, json, backend.baseUrl, mainFrame))
        compose.waitForIdle()
    }

    @Test
    fun opensThePageInTheSignedInSessionAndShowsALoadError() {
        open()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // The WebView shares CookieManager with the API client, so it sends the sign-in's session.
        val session = CookieManager.getInstance().getCookie(page).substringAfter("session=").substringBefore(';')
        assertEquals("ann", backend.sessions[session])
        assertTrue(compose.onAllNodes(loading).fetchSemanticsNodes().isNotEmpty())
        // Starting and finishing the page, as a real load would, must end the loading indicator.
        shadowOf(web).webViewClient.run { onPageStarted(web, page, null); onPageFinished(web, page) }
        waitFor { compose.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
        // A GET for the page itself in the main frame, so the error concerns the meeting page.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(page)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.onReceivedError(web, request, object : WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the description.
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        waitForText("Unable to open meetings. Check your connection")
    }

    @Test
    fun grantsOnlyThePermissionsAllowedAndHandsThePageTheChosenFile() {
        open()
        var granted: List<String>? = null
        // The page asks for camera and microphone; the screen must turn this into a runtime
        // request for CAMERA then RECORD_AUDIO.
        shadowOf(web).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(backend.baseUrl)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() { granted = emptyList() }
        })
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The user allows the camera and refuses the microphone: the page gets video only.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result is delivered by hand; the shadow grant above keeps the app's permission
        // checks in step with the granted/denied array.
        compose.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        waitFor { granted != null }
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)

        var chosen: Array<Uri>? = null
        // createIntent returns this exact intent, so the test can check the screen launched it
        // unchanged and answer that launch.
        val pick = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = pick
        })
        assertEquals(pick, shadowOf(compose.activity).nextStartedActivityForResult.intent)
        shadowOf(compose.activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/agenda.pdf")))
        waitFor { chosen != null }
        // The callback gets an array holding the one picked URI.
        assertArrayEquals(arrayOf(Uri.parse("content://files/agenda.pdf")), chosen)
    }

    @Test
    fun savesTheMeetingExportOffTheMainThreadAndShowsARefusal() {
        val meeting = StandInMeeting(1, "ann", "Standup").apply { notes += listOf("ship the build", "fix sign-in") }
        backend.meetings[meeting.id] = meeting
        // The filename carries a folder part "a/", which the save dialog's title must drop,
        // leaving "Standup.txt".
        val download = """{"action":"download","url":"/api/collab/meetings/1/download","filename":"a/Standup.txt"}"""
        open()
        post(download)
        val save = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.action)
        assertEquals("Standup.txt", save.getStringExtra(Intent.EXTRA_TITLE))
        val file = Uri.parse("content://docs/standup")
        // Set on each write to whether it ran on the main looper; null would mean nothing was
        // written.
        var onMain: Boolean? = null
        val out = object : ByteArrayOutputStream() {
            override fun write(b: ByteArray, off: Int, len: Int) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                super.write(b, off, len)
            }
        }
        // Registers the stream so opening the content URI for writing returns it.
        shadowOf(app.contentResolver).registerOutputStream(file, out)
        shadowOf(compose.activity).receiveResult(save, Activity.RESULT_OK, Intent().setData(file))
        waitFor { out.toString() == meeting.export() }
        assertEquals(false, onMain)
        // Without the session cookie the server refuses the download, and the screen says so.
        CookieManager.getInstance().removeAllCookies(null)
        post(download)
        // Each download post starts its own save dialog; answering this one makes the app fetch
        // without the cookie.
        val again = shadowOf(compose.activity).nextStartedActivityForResult.intent
        shadowOf(compose.activity).receiveResult(again, Activity.RESULT_OK, Intent().setData(file))
        waitForText("Download failed (401). Reopen the file after signing in.")
    }

    @Test
    fun copiesAndSharesTheMeetingLink() {
        // copy must put the text on the clipboard; share must start a chooser whose inner intent
        // carries the text.
        open()
        val link = "${backend.baseUrl}/meet?meeting=7"
        post("""{"action":"copy","text":"$link"}""")
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text)
        post("""{"action":"share","text":"Standup: $link"}""")
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Standup: $link", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun closesOnlyWhenThePageIsReadyAndReleasesTheWebView() {
        // Back must ask the page, through JavaScript, to prepare to close and stay disabled until
        // it answers.
        open()
        compose.onNodeWithContentDescription("Back").performClick()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("prepareToClose"))
        compose.onNodeWithContentDescription("Back").assertIsNotEnabled()
        // The page never answers: after 30 seconds the screen stays open and says why.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitForText("The meeting is still saving.")
        // Dismissed, the same message shows again when the next close times out.
        click("OK")
        waitFor { !shows("The meeting is still saving.") }
        compose.onNodeWithContentDescription("Back").performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitForText("The meeting is still saving.")
        // Back asks again; this time the page is ready.
        (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        // The page reports it can close; "Chats & meetings" disappearing shows the screen left,
        // and the WebView must be destroyed.
        post("""{"action":"closeReady","canClose":true}""")
        waitFor { !shows("Chats & meetings") }
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun theBridgeHeedsOnlyTheMeetingPagesTopFrameAndItsOwnServer() {
        open()
        // A subframe's message is ignored, and so is one from another page of the same server; the
        // empty clipboard proves both.
        post("""{"action":"copy","text":"from a frame"}""", mainFrame = false)
        web.loadUrl("${backend.baseUrl}/settings")
        post("""{"action":"copy","text":"from another page"}""")
        assertFalse(clipboard.hasPrimaryClip())
        web.loadUrl(page)
        // A download URL on another host is refused with a message instead of a save dialog.
        post("""{"action":"download","url":"https://files.example/api/collab/meetings/1/download"}""")
        waitForText("The download is not on the meeting server.")
    }
}
