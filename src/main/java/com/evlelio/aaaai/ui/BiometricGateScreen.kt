/*
 * Gates the app behind a biometric prompt. A local unlock() runs the prompt in a coroutine and on
 * success calls onUnlocked; a failure sets a flag that shows an error line. The prompt runs once
 * on entry, and the button can run it again. WordmarkScreen supplies the shared branded layout
 * that the gate's controls sit in.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.evlelio.aaaai.data.BiometricHelper
import com.evlelio.aaaai.data.SessionStore
import kotlinx.coroutines.launch

/**
 * The launch gate when "require biometrics" is on: the device prompt unlocks the app, or the user
 * signs out to the login screen.
 */
@Composable
fun BiometricGateScreen(
    sessionStore: SessionStore,
    viewModel: MainViewModel,
    onUnlocked: () -> Unit,
    onSignOut: () -> Unit
) {
    // A host that is not a FragmentActivity gives null here. unlock() then returns without a
    // prompt, and only sign-out remains.
    val activity = LocalContext.current as? FragmentActivity
    val scope = rememberCoroutineScope()
    val uiLang by viewModel.uiLang.collectAsState()
    val login by sessionStore.login.collectAsState()
    // The flag survives recomposition, and each new attempt clears it.
    var failed by remember { mutableStateOf(false) }
    val reason = L10n.t("unlock_reason", uiLang)
    val unlockLabel = L10n.t("unlock_with_biometric", uiLang)

    fun unlock() {
        val host = activity ?: return
        scope.launch {
            // The flag is cleared before the prompt opens, so the last attempt's error does not
            // stay on screen during the new one.
            failed = false
            // The authentication result is awaited inside the coroutine, and the login value is
            // passed along with the reason text.
            if (BiometricHelper.authenticate(host, reason, login)) onUnlocked() else failed = true
        }
    }

    // The prompt opens by itself once; the button opens it again.
    LaunchedEffect(Unit) { unlock() }

    // The login line, the unlock button, the optional error and the sign-out button appear in this
    // order under the wordmark.
    WordmarkScreen {
        Text(login, color = BrandPalette.textSecondary, style = MaterialTheme.typography.bodyMedium)
        AgiPrimaryButton(
            text = unlockLabel,
            onClick = { unlock() },
            leading = { Icon(Icons.Default.Fingerprint, contentDescription = null, tint = BrandPalette.ink) }
        )
        if (failed) {
            Text(L10n.t("biometric_failed", uiLang), color = BrandPalette.danger, style = MaterialTheme.typography.bodySmall)
        }
        AgiSecondaryButton(text = L10n.t("logout", uiLang), onClick = onSignOut)
    }
}

/** The wordmark over the chrome backdrop, with a centred column below it (the gate and the paywall). */
@Composable
internal fun WordmarkScreen(content: @Composable ColumnScope.() -> Unit) {
    // The ink fill is drawn first, then the backdrop, then the column on top of both.
    Box(Modifier.fillMaxSize().background(BrandPalette.ink)) {
        ChromeWaveBackdrop()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The wordmark comes first, then the caller's content. The whole group is spaced 16dp
            // apart and centred vertically.
            BrandWordmark(size = 38.sp)
            content()
        }
    }
}
