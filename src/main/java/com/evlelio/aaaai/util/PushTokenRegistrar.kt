/*
 * Fetches the Firebase messaging token for a logged-in user, caches it in private preferences and
 * registers it with the backend. sync checks the login; the Firebase callback then stores the
 * token and calls upload, which sends it on a background coroutine. cachedToken reads back the
 * last stored value, or an empty string. Failures at any step end silently.
 */
package com.evlelio.aaaai.util

import android.content.Context
import com.evlelio.aaaai.data.AppConfig
import com.evlelio.aaaai.data.api.ApiClient
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PushTokenRegistrar {
    private const val PREFS = "aaaai_push"
    private const val TOKEN = "fcm_token"

    fun cachedToken(context: Context): String {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, "") ?: ""
    }

    fun sync(context: Context, login: String?) {
        val owner = login?.trim().orEmpty()
        // A blank login or offline@local skips registration entirely.
        if (owner.isEmpty() || owner == "offline@local") return
        runCatching {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                val fcm = task.result ?: return@addOnCompleteListener
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString(TOKEN, fcm).apply()
                upload(context, owner, fcm)
            }
        }
    }

    private fun upload(context: Context, login: String, fcm: String) {
        // This scope is not tied to any lifecycle, and runCatching discards a failed request.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                // A new ApiClient is built for each upload, with a lambda that returns this login.
                ApiClient(AppConfig.baseUrl, { login }).service.registerPushDevice(
                    mapOf(
                        "token" to fcm,
                        "platform" to "android",
                        "bundle_id" to context.packageName,
                        "environment" to "production",
                    ),
                )
            }
        }
    }
}
