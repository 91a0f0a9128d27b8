package com.evlelio.aaaai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.evlelio.aaaai.data.offline.OfflineModelDownloader
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry
import com.evlelio.aaaai.stub.GoogleSignInStandIn
import com.evlelio.aaaai.stub.settings
import com.evlelio.aaaai.ui.MainViewModel
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTestBase() {
    private val prefs get() = backend.settings.uiPreferences["ann"].orEmpty()
    private fun service(area: String) = backend.settings.services["ann/$area"].orEmpty()

    private fun openSettings(label: String = "Settings") {
        compose.onNodeWithContentDescription("More").performClick()
        click(label)
        compose.waitForIdle()
    }

    /** Signs in and opens a tab of the tabbed settings (the settings screen's Advanced rows). */
    private fun openTab(name: String) {
        signIn()
        waitForText("Start a new chat")
        openSettings()
        click("Chat & Live")
        tab(name)
    }

    private fun tab(name: String) {
        compose.onNode(hasText(name) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun fill(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).run {
        performScrollTo()
        performTextClearance()
        performTextInput(text)
    }

    private fun choose(dropdown: String, option: String) {
        compose.onNode(hasText(dropdown) and hasClickAction()).performScrollTo().performClick()
        click(option)
    }

    private fun inDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun settingsSwitchTheThemeLanguageTelemetryAndOfflineMode() {
        signIn()
        waitForText("Start a new chat")
        openSettings()
        val darkBars = compose.activity.window.statusBarColor
        click("Appearance")
        click("Light")
        waitFor { prefs["appearance"] == "light" }
        assertNotEquals(darkBars, compose.activity.window.statusBarColor)
        click("Language")
        waitForText("Настройки")
        waitFor { prefs["language"] == "ru" }
        click("Язык")
        click("Product telemetry")
        assertFalse(SurfaceTelemetry.isEnabled)
        click("Product telemetry")
        assertTrue(SurfaceTelemetry.isEnabled)
        click("Offline Mode")
        waitFor { app.offlineModeManager.isOfflineMode.value }
        click("Chat & Live")
        waitForText("Personalization")
    }

    @Test
    fun theModelsAndOrchestrationRowsOpenTheirSheetsOverTheSettings() {
        signIn()
        waitForText("Start a new chat")
        openSettings()
        // Of two texts, the one later in the tree is drawn over the other.
        val drawnLast = { a: String, b: String -> compose.onAllNodes(hasText(a) or hasText(b)).fetchSemanticsNodes().last().config[SemanticsProperties.Text][0].text }
        click("Models")
        waitForText("Default provider")
        assertEquals("Default provider", drawnLast("Default provider", "Orchestration"))
        click("Save")
        waitFor { !shows("Default provider") }
        click("Orchestration")
        waitForText("Save Platform Settings")
        assertEquals("Save Platform Settings", drawnLast("Save Platform Settings", "Models"))
    }

    @Test
    fun aGuestSeesOfflineModeReadOnlyAndSignsOutOnlyAfterConfirming() {
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        openSettings()
        assertTrue(shows("On · guest") && !shows("WALLET"))
        click("Sign Out")
        inDialog("Cancel")
        compose.waitForIdle()
        assertTrue(app.sessionStore.isAuthenticated.value)
        click("Sign Out")
        inDialog("Sign Out")
        waitForText("Continue as Guest")
        assertFalse(app.sessionStore.isAuthenticated.value)
    }

    @Test
    fun signingOutAlsoSignsTheGoogleClientOut() {
        waitForText("Continue with Google")
        click("Continue with Google")
        compose.waitForIdle()
        GoogleSignInStandIn.answer(compose.activity, "gina@example.com")
        waitForText("Start a new chat")
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app))
        openSettings()
        click("Sign Out")
        inDialog("Sign Out")
        waitForText("Continue as Guest")
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
    }

    @Test
    fun theGeneralTabSwitchesTheBiometricLockOn() {
        openTab("General")
        click("Require biometric to open app")
        assertTrue(app.sessionStore.requireBiometricOnLaunch)
        compose.onNode(hasText("Require biometric to open app") and isToggleable()).assertIsOn()
    }

    @Test
    fun theGeneralTabUploadsShowsAndDeletesTheAvatarAndRefusesVoiceWithoutARecognizer() {
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        openTab("General")
        click("Change Photo")
        compose.waitForIdle()
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        val file = File(app.cacheDir, "me.png").apply { writeBytes(png) }
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor { backend.settings.avatars["ann"]?.second?.contentEquals(png) == true }
        waitFor { compose.onAllNodes(hasContentDescription("Profile Photo")).fetchSemanticsNodes().isNotEmpty() }
        click("Remove Photo")
        waitFor { backend.settings.avatars.isEmpty() && !shows("Remove Photo") }
        click("Voice input")
        assertEquals("Voice input unavailable on this device", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun personalizationIsReadBackAtSignInAndSaved() {
        backend.settings.uiPreferences["ann"] = ConcurrentHashMap<String, Any?>(mapOf("language" to "ru", "appearance" to "light", "human_like_mode" to true))
        signIn()
        waitForText("Начните новый чат")
        assertEquals("light", app.appearanceStore.appearance.value)
        openSettings("Настройки")
        click("Chat & Live")
        tab("Персонализация")
        compose.onNode(hasText("Финальный ответ") and isToggleable()).assertIsOn()
        click("Оформление")
        click("Тёмная")
        // The appearance is saved with final-answer mode as it was; the tab then reads it back.
        waitFor { prefs == mapOf("language" to "ru", "appearance" to "dark", "human_like_mode" to true) }
        waitFor { ViewModelProvider(compose.activity)[MainViewModel::class.java].uiPreferences.value?.appearance == "dark" }
        assertEquals("dark", app.appearanceStore.appearance.value)
        click("English")
        click("Финальный ответ")
        click("Сохранить")
        waitFor { prefs == mapOf("language" to "en", "appearance" to "dark", "human_like_mode" to false) }
        waitForText("Personalization")
    }

    @Test
    fun apiKeysAreAddedRefusedWhenEmptyAndDeleted() {
        openTab("API Keys")
        waitForText("openai")
        choose("Provider", "anthropic")
        fill("API Key", "sk-ant-123456789")
        fill("Friendly name (optional)", "work")
        click("Save Key")
        waitForText("anthropic · …6789")
        click("Save Key")
        waitFor { backend.requests.count { it == "POST api/user/api-keys" } == 2 }
        assertEquals(1, backend.settings.apiKeys["ann"]!!.size)
        compose.onNodeWithContentDescription("Remove work").performClick()
        waitForText("No API keys stored")
    }

    @Test
    fun theOllamaServerIsSavedAndUpdatedInPlace() {
        openTab("Ollama Servers")
        fill("Server URL", "http://10.0.0.5:11434")
        fill("Default model (optional)", "llama3")
        click("Save")
        waitForText("http://10.0.0.5:11434 · llama3")
        fill("Default model (optional)", "qwen2")
        click("Save")
        waitForText("http://10.0.0.5:11434 · qwen2")
        assertEquals(1, backend.settings.ollama.size)
    }

    /** A local model host that answers every download; the downloader's URLs are fixed, so its client is sent there. */
    private fun modelHost(answer: (HttpExchange) -> Unit) = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { answer(it) }
        executor = Executors.newCachedThreadPool()
        start()
        val toHost = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().url("http://127.0.0.1:${address.port}/m.gguf").build()) }.build()
        OfflineModelDownloader::class.java.getDeclaredField("client").apply { isAccessible = true }.set(app.offlineModelDownloader, toHost)
    }

    @Test
    fun aModelFileAlreadyPresentCountsAsDownloadedAndAFailedDownloadShowsItsError() {
        openTab("Offline models")
        app.offlineModelDownloader.getModelFile("llama3_2_1B_4bit").writeText("gguf")
        val downloads = { compose.onAllNodes(hasText("Download") and hasClickAction()) }
        downloads()[0].performClick()
        waitForText("In use")
        assertTrue(app.offlineModelStore.isLLMDownloaded("llama3_2_1B_4bit"))
        // The model host can't be reached from here.
        downloads()[1].performClick()
        waitFor { app.offlineModelDownloader.downloadError.value != null }
        waitForText(app.offlineModelDownloader.downloadError.value!!)
        assertFalse(app.offlineModelStore.isLLMDownloaded("llama3_2_3B_4bit"))
        // A host that refuses: its status shows and the model is no longer downloading.
        val host = modelHost { it.sendResponseHeaders(404, -1); it.close() }
        downloads()[1].performClick()
        waitForText("HTTP 404")
        assertNull(app.offlineModelDownloader.downloadingModelId.value)
        host.stop(0)
    }

    @Test
    fun aCancelledDownloadStopsAndLeavesNoFile() {
        // The model host sends a 1 MB file slowly.
        val host = modelHost { x ->
            x.sendResponseHeaders(200, 128 * 8192)
            runCatching { x.responseBody.use { out -> repeat(128) { out.write(ByteArray(8192)); out.flush(); Thread.sleep(200) } } }
        }
        val file = app.offlineModelDownloader.getModelFile("llama3_2_1B_4bit")
        openTab("Offline models")
        compose.onAllNodes(hasText("Download") and hasClickAction())[0].performClick()
        waitFor { file.length() > 0 && shows("Cancel") }
        click("Cancel")
        waitFor { !file.exists() }
        assertEquals(null, app.offlineModelDownloader.downloadError.value)
        assertFalse(app.offlineModelStore.isLLMDownloaded("llama3_2_1B_4bit"))
        host.stop(0)
    }

    @Test
    fun videoAgentVoiceAndSystemAgentSettingsAreSavedAndTheVoiceIsPreviewed() {
        mapOf("video-agent" to ("enabled_experts" to "search,math"), "voice" to ("tts_speed" to 1.25), "system-agent" to ("llm" to "deepseek"))
            .forEach { (area, field) -> backend.settings.services["ann/$area"] = ConcurrentHashMap<String, Any?>(mapOf(field)) }
        openTab("Video Agent")
        waitForText("search,math")
        click("Enable video agent (camera + live)")
        fill("Vision model (camera + live)", "qwen2.5vl")
        click("Save")
        waitFor { service("video-agent")["vision_model"] == "qwen2.5vl" && service("video-agent")["enabled"] == true }
        tab("Voice & TTS")
        waitForText("1.25")
        choose("TTS Provider", "OpenAI")
        waitForText("Nova")
        click("Nova")
        click("Save")
        waitFor { service("voice")["tts_voice"] == "nova" && service("voice")["tts_provider"] == "openai" }
        click("Preview")
        waitFor { backend.settings.spoken.singleOrNull()?.get("voice") == "nova" && File(app.cacheDir, "tts_preview").length() > 44 }
        tab("System Agent")
        waitForText("Connected")
        waitForText("deepseek")
        click("Enable system agent")
        fill("LLM provider", "ollama")
        click("Save")
        waitFor { service("system-agent")["llm"] == "ollama" && service("system-agent")["enabled"] == true }
    }
}
