/*
 * Wraps Google Sign-In: builds a sign-in intent requesting an ID token and email, then reads the
 * ID token from the activity result; signOut uses default options without a client ID.
 */
package com.evlelio.aaaai.data

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

object GoogleSignInHelper {

    fun getSignInIntent(activity: Activity, webClientId: String): Intent? {
        // A blank web client ID gives null instead of an intent, so callers must handle sign-in
        // being unavailable.
        if (webClientId.isBlank()) return null
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(webClientId)
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(activity, options)
        return client.signInIntent
    }

    fun getIdTokenFromResult(data: Intent?): String? {
        if (data == null) return null
        // Any exception, including ApiException on cancel or failure, becomes null.
        return try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            task.getResult(ApiException::class.java)?.idToken
        } catch (e: Exception) {
            null
        }
    }

    fun signOut(activity: Activity) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
        GoogleSignIn.getClient(activity, options).signOut()
    }
}
