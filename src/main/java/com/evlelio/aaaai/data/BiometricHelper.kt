/*
 * Works through androidx.biometric. isAvailable accepts strong biometrics or a device credential,
 * and getBiometricType only reports whether strong biometrics can be used. authenticate shows a
 * prompt that allows either one and suspends until the prompt succeeds or ends with an error.
 */
package com.evlelio.aaaai.data

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Device biometric / PIN gate. */
object BiometricHelper {
    fun isAvailable(context: Context): Boolean {
        val manager = BiometricManager.from(context)
        return manager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG or
                BiometricManager.Authenticators.DEVICE_CREDENTIAL
        ) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun getBiometricType(context: Context): String {
        val manager = BiometricManager.from(context)
        // Gives an empty string whenever strong biometrics can't be used, including when only a
        // PIN or weaker biometrics are enrolled.
        return when (manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            BiometricManager.BIOMETRIC_SUCCESS -> "Biometric"
            else -> ""
        }
    }

    suspend fun authenticate(
        activity: FragmentActivity,
        title: String,
        subtitle: String
    ): Boolean = suspendCancellableCoroutine { cont ->
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                cont.resume(true)
            }

            // A rejected attempt keeps the prompt open for another try, so the coroutine stays
            // suspended.
            override fun onAuthenticationFailed() {}

            // Cancellation by the user, lockout and every other error all resume with false.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                cont.resume(false)
            }
        }

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()

        val prompt = BiometricPrompt(activity, executor, callback)
        prompt.authenticate(promptInfo)
    }
}
