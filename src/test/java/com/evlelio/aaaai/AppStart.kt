/*
 * Launches MainActivity once under Robolectric against BackendStandIn, then prints every text the
 * Compose semantics tree exposes and saves a PNG of the window. The device key store is installed
 * before the class runs. Inside the test the base URL is set and the startup provider, FCM and
 * WebView replacements are installed before the activity is built, so they are in place when the
 * app starts. Nothing is asserted; the output is the printed list and the image.
 */
package com.evlelio.aaaai

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.stub.BackendStandIn
import com.evlelio.aaaai.stub.DeviceKeyStoreStandIn
import com.evlelio.aaaai.stub.FcmStandIn
import com.evlelio.aaaai.stub.WebViewStandIn
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: MainActivity under Robolectric against the backend stand-in. Run with
 * `mvn -q test -Dtest=AppStart`; it prints the texts on screen and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        /**
         * Runs once, before any test in the class and so before the activity is created.
         */
        @BeforeClass @JvmStatic fun device() = DeviceKeyStoreStandIn.install()
    }

    @Test
    fun start() {
        // use closes the backend when the block ends, even if a step throws.
        BackendStandIn().use { backend ->
            AppConfig.baseUrl = backend.baseUrl
            Robolectric.setupContentProvider(InitializationProvider::class.java)
            FcmStandIn.install(RuntimeEnvironment.getApplication())
            WebViewStandIn.install()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Advances the paused main looper by three seconds, so startup work and the first
            // frames finish before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            println("Screen texts:")
            // Each Compose root under the decor view is walked from its unmerged semantics root,
            // so texts that merged nodes would combine are printed one by one.
            roots(activity.window.decorView).forEach { root -> texts(root.semanticsOwner.unmergedRootSemanticsNode) }
            val view = activity.window.decorView
            // The bitmap is the size of the laid-out decor view. With the 360x640 dp xhdpi
            // qualifier (scale 2), that is 720x1280 pixels.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value has no effect; the path is relative to the
            // working directory.
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/app-start.png")
        }
    }

    /**
     * Searches the view tree depth-first. A view that is itself a RootForTest is kept, and its
     * children are still searched.
     */
    private fun roots(view: View): List<RootForTest> =
        (if (view is RootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())

    /**
     * For each node, prints its text, editable field content and content descriptions, each on an
     * indented line, then recurses into its children in order.
     */
    private fun texts(node: SemanticsNode) {
        val config = node.config
        config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [field] " + it.text) }
        config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [" + it + "]") }
        node.children.forEach { texts(it) }
    }
}
