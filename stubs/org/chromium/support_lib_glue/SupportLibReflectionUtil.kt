package org.chromium.support_lib_glue

import com.evlelio.aaaai.stub.WebViewStandIn
import java.lang.reflect.InvocationHandler

/**
 * Stand-in for the entry point of Android System WebView's support-library glue, which
 * androidx.webkit looks up by this name in the WebView's class loader; see [WebViewStandIn].
 */
object SupportLibReflectionUtil {
    @JvmStatic
    fun createWebViewProviderFactory(): InvocationHandler = WebViewStandIn.factory
}
