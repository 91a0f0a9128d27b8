/*
 * Checks the biometric lock on launch. Before the activity starts, the session is signed in, the
 * credentials are saved and the lock flag is set, so the app opens on the unlock prompt.
 */
package com.evlelio.aaaai

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowBiometricPrompt

/** The app starts signed in with "require biometrics" on. */
class BiometricGateTest : AppTestBase() {
    /**
     * Runs before MainActivity launches; the password entry lets the backend accept the sign-in
     * below.
     */
    override fun beforeLaunch() {
        backend.passwords["ann"] = "pw-ann"
        runBlocking { app.sessionStore.signIn("ann", "pw-ann") }
        app.sessionStore.saveCredentialsAfterLogin("ann", "pw-ann")
        app.sessionStore.requireBiometricOnLaunch = true
    }

    @Test
    fun theDevicePromptUnlocksTheApp() {
        waitForText("Unlock with fingerprint / face")
        // Robolectric's shadow completes the pending prompt as if the user had passed it.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Start a new chat")
    }

    @Test
    fun aFailedPromptLeavesTheGateAndSignOutReturnsToLogin() {
        waitForText("Unlock with fingerprint / face")
        // A cancelled prompt counts as a failure. After Logout, the test checks that both the API
        // login and the stored credentials are gone.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "cancelled")
        waitForText("Biometric failed. Sign in with password.")
        click("Logout")
        waitForText("Continue as Guest")
        assertNull(app.sessionStore.loginForApi)
        assertFalse(app.sessionStore.hasStoredCredentials())
    }
}
