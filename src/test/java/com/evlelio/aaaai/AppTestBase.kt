package com.evlelio.aaaai

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.stub.BackendStandIn
import com.evlelio.aaaai.stub.DeviceKeyStoreStandIn
import com.evlelio.aaaai.stub.FcmStandIn
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.annotation.Config

/**
 * Drives MainActivity against the backend stand-in. The stand-in starts, and the app points at it,
 * before the compose rule launches the activity; it answers access as paid unless a test says not.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTestBase {
    companion object {
        @BeforeClass @JvmStatic fun device() = DeviceKeyStoreStandIn.install()
    }

    lateinit var backend: BackendStandIn
    val app: AAAAIApplication get() = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            backend = BackendStandIn().also { it.paid = true }
            AppConfig.baseUrl = backend.baseUrl
            // Android creates the manifest's providers in each new process; Robolectric keeps one
            // process for all tests, so its startup singleton is cleared for this test's app.
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            // FileProvider keeps the first app's folders; each test's app has folders of its own.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            FcmStandIn.install(app)
            beforeLaunch()
        }

        override fun after() {
            // Lets the process lifecycle settle in the background, as it would after the app closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            backend.close()
        }
    }).around(compose)

    /** Runs after the stand-in starts and before MainActivity launches. */
    open fun beforeLaunch() {}

    /** Waits for a text, letting the main looper take results that arrive from other threads. */
    fun waitForText(text: String, timeoutMs: Long = 15_000) = try {
        compose.waitUntil(timeoutMs) {
            compose.waitForIdle()
            shows(text)
        }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("'$text' not shown; requests: ${backend.requests}; on screen: " + compose.onAllNodes(isRoot()).printToString(), e)
    }

    /** Waits for a condition on the app's state, letting the main looper run meanwhile. */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) = try {
        compose.waitUntil(timeoutMs) {
            compose.waitForIdle()
            condition()
        }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("condition not met; requests: ${backend.requests}", e)
    }

    fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Clicks through the node's click action (Robolectric's injected touches are unreliable once
     * earlier tests ran); a disabled control does nothing, as a tap on it would.
     */
    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).run {
        runCatching { performScrollTo() }
        if (!fetchSemanticsNode().config.contains(SemanticsProperties.Disabled)) performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Replaces the text of the field inside the node described as [fieldId]. */
    fun type(fieldId: String, text: String) =
        compose.onNode(hasSetTextAction() and hasAnyAncestor(hasContentDescription(fieldId))).performScrollTo().run {
            performTextClearance()
            performTextInput(text)
        }

    /** Signs in on the login screen with the stand-in's account, creating it first. */
    fun signIn(login: String = "ann", password: String = "pw-ann") {
        backend.passwords[login] = password
        waitForText("Continue as Guest")
        type("login.username", login)
        type("login.password", password)
        click("Sign In")
    }
}
