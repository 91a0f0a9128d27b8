/*
 * Checks sign-in through the device prompt from the login screen when credentials are already
 * stored. The app starts in offline (guest) mode, with the biometric manager reporting that
 * authentication is possible, so the login screen offers the fingerprint button. A successful
 * prompt must sign the stored user in and leave offline mode.
 */
package com.evlelio.aaaai

import android.hardware.biometrics.BiometricManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performClick
import com.evlelio.aaaai.data.CredentialStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class BiometricSignInTest : AppTestBase() {
    override fun beforeLaunch() {
        backend.passwords["ann"] = "pw-ann"
        CredentialStore(app).saveCredentials("ann", "pw-ann")
        // Continued as a guest before.
        app.offlineModeManager.setOfflineMode(true)
        // Makes the shadow BiometricManager report that authentication is possible.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @Test
    fun signsInWithTheStoredCredentialsAfterTheDevicePrompt() {
        waitForText("Continue as Guest")
        compose.onNode(hasContentDescription("Sign in with fingerprint / face")).performClick()
        // Lets the click open the prompt before the shadow is asked to complete it.
        compose.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitForText("Start a new chat")
        assertEquals("ann", app.sessionStore.loginForApi)
        // Signing in this way must also turn offline mode off.
        assertFalse(app.offlineModeManager.isOfflineMode.value)
    }
}
