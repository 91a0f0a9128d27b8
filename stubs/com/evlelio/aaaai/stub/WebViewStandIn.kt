package com.evlelio.aaaai.stub

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/**
 * Stand-in for Android System WebView's own part, which Robolectric's WebView lacks: the
 * support-library glue that androidx.webkit talks to (it offers WEB_MESSAGE_LISTENER and keeps the
 * message listeners the app adds) and the provider's parsing of a file chooser's result. Robolectric's
 * WebView loads no page and runs no JavaScript, so a test posts a page's message with [postMessage],
 * as the page's `window.<name>.postMessage` would.
 */
object WebViewStandIn {
    private val listeners = mutableMapOf<Pair<WebView, String>, InvocationHandler>()

    /** The WebView the app created last. */
    var webView: WebView? = null
        private set

    private fun handler(answer: (String, Array<Any?>) -> Any?) =
        InvocationHandler { _, method, args -> answer(method.name, args ?: emptyArray()) }

    internal val factory: InvocationHandler = handler { name, args ->
        when (name) {
            "getSupportedFeatures" -> arrayOf("WEB_MESSAGE_LISTENER")
            "createWebView" -> (args[0] as WebView).let { view ->
                webView = view
                handler { call, a ->
                    if (call == "addWebMessageListener") listeners[view to a[0] as String] = a[2] as InvocationHandler
                    if (call == "removeWebMessageListener") listeners.remove(view to a[0] as String)
                    null
                }
            }
            else -> null
        }
    }

    /** Makes Robolectric's WebView provider hand out this glue; call before the app's WebView starts. */
    fun install() {
        val robolectric = ReflectionHelpers.createDeepProxy(WebViewFactoryProvider::class.java)
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, m, a ->
            // As the WebView does: an OK result's data URI, else nothing.
            if (m.name == "parseFileChooserResult") (a[1] as Intent?)?.data?.takeIf { a[0] == Activity.RESULT_OK }?.let { arrayOf(it) }
            else m.invoke(robolectric.statics, *(a ?: emptyArray()))
        }
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, m, a ->
            when (m.name) {
                "getWebViewClassLoader" -> javaClass.classLoader
                "getStatics" -> statics
                else -> m.invoke(robolectric, *(a ?: emptyArray()))
            }
        }
        ReflectionHelpers.setStaticField(ShadowWebView::class.java, "webViewFactoryProvider", provider)
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", provider)
        listeners.clear()
        webView = null
    }

    /** Posts [data] to the app's `window.[name]` from a frame of [origin]; false if no listener is there. */
    fun postMessage(view: WebView, data: String, origin: String, mainFrame: Boolean = true, name: String = "aaaaiNative"): Boolean {
        val listener = listeners[view to name] ?: return false
        val message = handler { call, a ->
            when (call) {
                "getData" -> data
                "getPorts" -> emptyArray<InvocationHandler>()
                "getOrCreatePeer" -> (a[0] as Callable<*>).call()
                else -> null
            }
        }
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebMessageListenerBoundaryInterface::class.java, listener)!!
            .onPostMessage(view, message, Uri.parse(origin), mainFrame, message)
        return true
    }
}
