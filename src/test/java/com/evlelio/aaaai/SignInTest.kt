package com.evlelio.aaaai

import com.evlelio.aaaai.stub.GoogleSignInStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTestBase() {
    @Test
    fun startsOnTheLoginScreenWithTheStoresRunning() {
        waitForText("Continue as Guest")
        assertTrue(app.mcpDeviceService.tools.value.isNotEmpty())
        assertFalse(app.sessionStore.isAuthenticated.value)
    }

    @Test
    fun logsInWithPasswordAndShowsTheServersRefusal() {
        // Seeds the stub backend with the account, so only the exact password "pw-ann" is
        // accepted.
        backend.passwords["ann"] = "pw-ann"
        waitForText("Continue as Guest")
        type("login.username", "ann")
        click("Sign In")
        type("login.password", "wrong")
        // Filling the fields and pressing Sign In without the right password leaves the session
        // unauthenticated.
        assertFalse(app.sessionStore.isAuthenticated.value)
        click("Sign In")
        waitForText("Invalid login or password")
        assertFalse(app.sessionStore.isAuthenticated.value)
        type("login.password", "pw-ann")
        click("Sign In")
        waitForText("Start a new chat")
        // After a successful sign-in the session reports the typed username as its API login.
        assertEquals("ann", app.sessionStore.loginForApi)
    }

    @Test
    fun createsAnAccount() {
        waitForText("Continue as Guest")
        click("Create Account")
        type("login.username", "newbie")
        type("login.password", "secret")
        click("Create Account")
        waitForText("Start a new chat")
        // The new account's password lands in the stub backend's password map.
        assertEquals("secret", backend.passwords["newbie"])
    }

    @Test
    fun continuesAsGuestInOfflineMode() {
        waitForText("Continue as Guest")
        click("Continue as Guest")
        waitForText("Start a new chat")
        // Guest mode signs in with the fixed offline login and switches the app into offline mode.
        assertEquals("offline@local", app.sessionStore.loginForApi)
        assertTrue(app.offlineModeManager.isOfflineMode.value)
    }

    @Test
    fun forgotPasswordDialogOpensAndCloses() {
        waitForText("Forgot password?")
        click("Forgot password?")
        waitForText("support@app.example")
        click("Got it")
        // Lets the dialog's dismissal settle before checking that its text is gone.
        compose.waitForIdle()
        assertFalse(shows("support@app.example"))
    }

    @Test
    fun switchesTheLanguageToRussian() {
        waitForText("Continue as Guest")
        click("RU")
        waitForText("Продолжить как гость")
        // The language choice is saved in the "ui" preferences under "ui_lang".
        assertEquals("ru", compose.activity.run { app.getSharedPreferences("ui", 0).getString("ui_lang", null) })
    }

    @Test
    fun signsInWithGoogleThroughTheBackend() {
        waitForText("Continue with Google")
        click("Continue with Google")
        compose.waitForIdle()
        GoogleSignInStandIn.answer(compose.activity, "gina@example.com")
        waitForText("Start a new chat")
        assertEquals("gina@example.com", app.sessionStore.loginForApi)
    }

    @Test
    fun unpaidAccessShowsThePaywallAndBillingAnswersUnavailable() {
        // Makes the stub backend treat the account as unpaid, so the paywall appears after signIn.
        backend.paid = false
        signIn()
        waitForText("Subscription Required")
        click("Subscribe")
        waitForText("Subscription unavailable")
        // Billing answering unavailable does not open the chat screen.
        assertFalse(shows("Start a new chat"))
    }
}
