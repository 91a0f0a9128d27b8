/*
 * Builds one Retrofit ApiService over an OkHttpClient whose cookies go through
 * BrowserSessionCookies for the base URL's origin, and whose requests carry an X-User-Login header
 * whenever the login provider returns a non-blank login. Responses are decoded with a shared Gson
 * that has a custom ChatMessage adapter, and parseErrorMessage reads the message from a failed
 * call's body.
 */
package com.evlelio.aaaai.data.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Cookie-based session with the backend.
 * Cookies are shared with [android.webkit.CookieManager] for the configured host.
 */
class ApiClient(baseUrl: String, private val loginProvider: () -> String?) {

    /** Does nothing: the login provider is fixed at construction. */
    fun updateLoginProvider(provider: () -> String?) {
    }

    private val client = OkHttpClient.Builder()
        .cookieJar(BrowserSessionCookies.jar(baseUrl))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val req = chain.request().newBuilder()
                .apply {
                    // The provider is called on every request, so a changed login applies without
                    // rebuilding the client; null or blank adds no header, and " bob " is sent as
                    // "bob".
                    loginProvider()?.takeIf { it.isNotBlank() }?.let { login ->
                        addHeader("X-User-Login", login.trim())
                    }
                }
                .build()
            chain.proceed(req)
        }
        .addInterceptor(
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
                redactHeader("Cookie")
                redactHeader("Set-Cookie")
            }
        )
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val service: ApiService = retrofit.create(ApiService::class.java)
}

/**
 * A single top-level instance is shared by every ApiClient.
 */
private val gson = GsonBuilder()
    .registerTypeAdapter(ChatMessage::class.java, ChatMessageTypeAdapter)
    .create()

/**
 * Returns the "message" field of a JSON object body, such as "Bad" for {"message":"Bad"}; anything
 * that throws, like a non-object body or a JSON null message, gives null.
 */
fun parseErrorMessage(errorBody: String): String? =
    try {
        JsonParser.parseString(errorBody).asJsonObject.get("message")?.asString
    } catch (e: Exception) {
        null
    }
