/*
 * Builds the app's navigation host with three routes: login, biometric gate and main. The start
 * route is picked from the collected authentication flag, the session's biometric setting and a
 * remembered unlock flag, so it is recomputed on every recomposition. The login, unlock and
 * sign-out callbacks each navigate away and drop earlier routes from the back stack. They also set
 * or reset the shared unlock flag, so the gate appears again after a new login. The main route
 * shows a paywall instead of the chat screen while the subscription store reports access as
 * blocked.
 */
package com.evlelio.aaaai.ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evlelio.aaaai.data.AppearanceStore
import com.evlelio.aaaai.data.GoogleSignInHelper
import com.evlelio.aaaai.data.OfflineModeManager
import com.evlelio.aaaai.data.SessionStore
import com.evlelio.aaaai.data.billing.SubscriptionStore
import com.evlelio.aaaai.util.PushTokenRegistrar

@Composable
fun NavGraph(
    sessionStore: SessionStore,
    offlineModeManager: OfflineModeManager,
    appearanceStore: AppearanceStore,
    viewModel: MainViewModel,
    subscriptionStore: SubscriptionStore
) {
    val navController = rememberNavController()
    val activity = LocalContext.current as? Activity
    // Because the initial value is false, login is the start destination until the session flow
    // emits its first value.
    val isAuthenticated by sessionStore.isAuthenticated.collectAsState(initial = false)
    /** Biometric gate passed for the current cold start / post-login session. */
    var biometricUnlocked by remember { mutableStateOf(false) }

    // For example, an authenticated user with biometrics required and the gate not yet passed gets
    // "biometric_gate"; after unlocking, the same user gets "main".
    val startDestination = when {
        !isAuthenticated -> "login"
        sessionStore.requireBiometricOnLaunch && !biometricUnlocked -> "biometric_gate"
        else -> "main"
    }

    NavHost(navController = navController, startDestination = startDestination) {
        composable("login") {
            // Read here because onLoginSuccess runs outside composition, where LocalContext cannot be
            // read.
            val context = LocalContext.current
            LoginScreen(
                sessionStore = sessionStore,
                viewModel = viewModel,
                offlineModeManager = offlineModeManager,
                onLoginSuccess = {
                    viewModel.boot()
                    PushTokenRegistrar.sync(context, sessionStore.loginForApi)
                    biometricUnlocked = false
                    val dest = if (sessionStore.requireBiometricOnLaunch) "biometric_gate" else "main"
                    navController.navigate(dest) {
                        // popUpTo(0) with inclusive clears the whole back stack, so Back cannot
                        // return to the login screen.
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
        composable("biometric_gate") {
            BiometricGateScreen(
                sessionStore = sessionStore,
                viewModel = viewModel,
                onUnlocked = {
                    biometricUnlocked = true
                    navController.navigate("main") {
                        // Only the gate is removed, so pressing Back from main does not reopen it.
                        popUpTo("biometric_gate") { inclusive = true }
                    }
                },
                onSignOut = {
                    viewModel.signOut()
                    activity?.let(GoogleSignInHelper::signOut)
                    navController.navigate("login") {
                        popUpTo(0) { inclusive = true }
                    }
                }
            )
        }
        composable("main") {
            // Subscribe so any sub state change re-composes the paywall immediately.
            subscriptionStore.isSubscribed().collectAsState().value
            if (subscriptionStore.isAccessBlocked()) {
                SubscriptionPaywallView(
                    subscriptionStore = subscriptionStore,
                    uiLang = viewModel.uiLang.collectAsState(initial = "en").value
                )
            } else {
                MainChatScreen(
                    viewModel = viewModel,
                    offlineModeManager = offlineModeManager,
                    appearanceStore = appearanceStore,
                    subscriptionStore = subscriptionStore,
                    onSignOut = {
                        viewModel.signOut()
                        activity?.let(GoogleSignInHelper::signOut)
                        biometricUnlocked = false
                        navController.navigate("login") {
                            popUpTo(0) { inclusive = true }
                        }
                    }
                )
            }
        }
    }
}
