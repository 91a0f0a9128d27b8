/*
 * Gives OkHttp cookie jars that read and write WebView's CookieManager, limited to the base URL's
 * scheme, host and port. clear() bumps a generation counter that permanently disables every jar
 * made before it, then wipes all cookies, and awaitClear suspends until that wipe finishes.
 */
package com.evlelio.aaaai.data.api

import android.webkit.CookieManager
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * OkHttp cookie storage backed by [android.webkit.CookieManager], so cookies are shared with WebView.
 */
object BrowserSessionCookies {
    /**
     * Each jar keeps the value it saw when created, so only jars made after the latest clear() can
     * work.
     */
    private val generation = AtomicLong()
    @Volatile
    private var clearing: CompletableDeferred<Unit>? = null

    private fun jarValid(createdAt: Long, base: HttpUrl, url: HttpUrl): Boolean =
        createdAt == generation.get() &&
            clearing?.isCompleted != false &&
            url.scheme == base.scheme &&
            url.host == base.host &&
            url.port == base.port

    fun jar(baseUrl: String): CookieJar {
        val base = baseUrl.toHttpUrl()
        val createdAt = generation.get()
        return object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                if (!jarValid(createdAt, base, url)) return
                val mgr = CookieManager.getInstance()
                cookies.forEach { cookie ->
                    mgr.setCookie(url.toString(), cookie.toString())
                }
                mgr.flush()
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                if (!jarValid(createdAt, base, url)) return emptyList()
                // Null from CookieManager becomes empty; the "a=1; b=2" string is split and each
                // trimmed part is parsed, dropping parts Cookie.parse rejects.
                val raw = CookieManager.getInstance().getCookie(url.toString()).orEmpty()
                return raw.split(';').mapNotNull { part ->
                    Cookie.parse(url, part.trim())
                }
            }
        }
    }

    /**
     * The generation goes up first, so old jars stop at once; the deferred completes only after
     * removal and flush.
     */
    fun clear() {
        generation.incrementAndGet()
        val done = CompletableDeferred<Unit>()
        clearing = done
        CookieManager.getInstance().removeAllCookies {
            CookieManager.getInstance().flush()
            done.complete(Unit)
        }
    }

    /**
     * Returns at once if clear() was never called or its wipe is done.
     */
    suspend fun awaitClear() {
        clearing?.await()
    }
}
