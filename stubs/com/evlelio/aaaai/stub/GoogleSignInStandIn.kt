package com.evlelio.aaaai.stub

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Status
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for Google's sign-in service, which is not rebuilt here: it answers the sign-in
 * activity that GoogleSignInHelper's intent starts with a signed-in account whose ID token it
 * signs itself, and [BackendStandIn] checks that signature as the real backend checks Google's.
 * Like Google's sign-in activity, it keeps that account as the one GoogleSignIn reports signed in.
 */
object GoogleSignInStandIn {
    private val key = SecretKeySpec("google-sign-in-stand-in".toByteArray(), "HmacSHA256")
    private val b64 = Base64.getUrlEncoder().withoutPadding()

    private fun sign(data: String) = b64.encodeToString(Mac.getInstance("HmacSHA256").apply { init(key) }.doFinal(data.toByteArray()))

    fun idToken(email: String): String {
        val data = b64.encodeToString("""{"alg":"HS256"}""".toByteArray()) + "." +
            b64.encodeToString(JSONObject().put("email", email).put("sub", email.hashCode().toString()).toString().toByteArray())
        return data + "." + sign(data)
    }

    /** The token's e-mail when its signature holds, else null. */
    fun verify(token: String): String? {
        val parts = token.split('.')
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return null
        return runCatching { JSONObject(String(Base64.getUrlDecoder().decode(parts[1]))).getString("email") }.getOrNull()
    }

    /** Answers the activity's pending sign-in request with [email]'s account. */
    fun answer(activity: Activity, email: String) {
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no sign-in activity was started")
        val account = GoogleSignInAccount.zab(
            JSONObject().put("id", email.hashCode().toString()).put("tokenId", idToken(email)).put("email", email)
                .put("expirationTime", System.currentTimeMillis() / 1000 + 3600).put("obfuscatedIdentifier", email)
                .put("grantedScopes", org.json.JSONArray()).toString(),
        )
        zbn.zba(activity).zbc(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    }
}
