/*
 * Draws the sign-in screen and runs its four ways in: Google account, login and password (signing
 * in or registering, switched by one toggle), fingerprint unlock with saved credentials, and guest
 * mode. Each of the three asynchronous paths sets isLoading, calls viewModel.clearError, calls
 * sessionStore inside a coroutine from the remembered scope, turns offline mode off on success,
 * and writes any exception message back into sessionStore. The screen shows that message from the
 * errorMessage flow under the fields. No button navigates by itself; a LaunchedEffect watches the
 * isAuthenticated flow and calls onLoginSuccess once it becomes true. LanguagePill, OrDivider and
 * LoginField are private layout pieces that the main screen reuses.
 */
package com.evlelio.aaaai.ui

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.evlelio.aaaai.R
import com.evlelio.aaaai.data.BiometricHelper
import com.evlelio.aaaai.data.CredentialStore
import com.evlelio.aaaai.data.GoogleSignInHelper
import com.evlelio.aaaai.data.OfflineModeManager
import com.evlelio.aaaai.data.SessionStore
import kotlinx.coroutines.launch

/**
 * Only onLoginSuccess leaves the screen, and it runs from the isAuthenticated effect below rather
 * than from any click handler. So any change that turns that flow true also navigates, including a
 * sign-in made by the Google launcher callback.
 */
@Composable
fun LoginScreen(
    sessionStore: SessionStore,
    viewModel: MainViewModel,
    offlineModeManager: OfflineModeManager,
    onLoginSuccess: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Null when the context is not an Activity. In that case the Google button returns without
    // launching anything, and submitBiometric returns early because its FragmentActivity cast also
    // fails.
    val activity = context as? Activity
    // The initial false stops the effect below from calling onLoginSuccess before the flow has
    // given its first real value.
    val isAuthenticated by sessionStore.isAuthenticated.collectAsState(initial = false)
    val errorMessage by sessionStore.errorMessage.collectAsState(initial = null)
    // Remembered, so one CredentialStore lives across recompositions and the hasCredentials check
    // below reads the same instance.
    val credentialStore = remember { CredentialStore(context) }
    // Read once at first composition. After that it changes only when a password request succeeds
    // (set to true directly) and when the mode toggle reads the store again.
    var hasCredentials by remember { mutableStateOf(credentialStore.hasStoredCredentials()) }
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isRegister by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }
    // Stays "en" until the flow emits. Both t and LanguagePill compare against the exact codes
    // "en" and "ru".
    val uiLang by viewModel.uiLang.collectAsState(initial = "en")

    // Google Sign-In is only offered when the build carries a web client id
    val webClientId = remember { context.getString(R.string.google_web_client_id) }
    // A blank or whitespace-only resource counts as not configured. The Google button then shows a
    // toast instead of starting the sign-in activity.
    val googleConfigured = webClientId.isNotBlank()

    // Checked again on every recomposition, not remembered. When it is false, the fingerprint box
    // is not composed at all.
    val biometricAvailable = BiometricHelper.isAvailable(context)

    // The request goes ahead only with RESULT_OK, a non-null Intent and a non-null id token. Any
    // other result ends here without touching isLoading and without setting an error message.
    val googleSignInLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            // A null token drops the result silently; no message is shown to the user.
            val idToken = GoogleSignInHelper.getIdTokenFromResult(data)
            if (idToken != null) {
                scope.launch {
                    isLoading = true
                    viewModel.clearError()
                    try {
                        sessionStore.signInWithGoogle(idToken)
                        // Offline mode is turned off only after signInWithGoogle returns without
                        // throwing, so a failed attempt leaves the previous mode as it was.
                        offlineModeManager.setOfflineMode(false)
                    } catch (e: Exception) {
                        // An exception with a null or blank message falls back to the fixed
                        // English "Login failed", even when uiLang is "ru".
                        sessionStore.setErrorMessage(
                            e.message?.takeIf { it.isNotBlank() } ?: "Login failed"
                        )
                    }
                    // Runs after both success and failure, because the catch above handles any
                    // Exception.
                    isLoading = false
                }
            }
        }
        // RESULT_CANCELED: user tapped back; no action needed
    }

    // Returns the Russian text only when uiLang is exactly "ru"; every other code gets English.
    // Example: t("or", "или") gives "или" for "ru", and gives "or" for "en" or for any unlisted
    // code such as "de".
    fun t(en: String, ru: String) = if (uiLang == "ru") ru else en

    // Repeats the button's enabled rule: login and password must both be non-blank and no request
    // may be running. So a call made while a request is in flight, or with a field holding only
    // spaces, does nothing.
    fun submit() {
        if (login.isNotBlank() && password.isNotBlank() && !isLoading) {
            scope.launch {
                isLoading = true
                viewModel.clearError()
                try {
                    // The same function serves both modes; isRegister decides whether register or
                    // signIn is called, and it also picks the fallback error text in the catch.
                    if (isRegister) {
                        sessionStore.register(login, password)
                    } else {
                        sessionStore.signIn(login, password)
                    }
                    // Reached only if register or signIn returned normally. The typed values are
                    // then passed to saveCredentialsAfterLogin, and hasCredentials is set true
                    // directly, which enables the fingerprint box without reading the
                    // CredentialStore again.
                    offlineModeManager.setOfflineMode(false)
                    sessionStore.saveCredentialsAfterLogin(login, password)
                    hasCredentials = true
                } catch (e: Exception) {
                    // Example: during registration, an exception with message "" shows
                    // "Registration failed", while an exception with message "Wrong password"
                    // shows that text unchanged.
                    sessionStore.setErrorMessage(
                        e.message?.takeIf { it.isNotBlank() }
                            ?: if (isRegister) "Registration failed" else "Login failed"
                    )
                }
                isLoading = false
            }
        }
    }

    // Returns before changing any state when the host is not a FragmentActivity or loadCredentials
    // gives null, so the tap then has no visible effect. Otherwise isLoading stays true through
    // the prompt and the sign-in, and is cleared whether the prompt is refused or the sign-in
    // throws.
    fun submitBiometric() {
        val fragActivity = activity as? FragmentActivity ?: return
        val creds = credentialStore.loadCredentials() ?: return
        scope.launch {
            isLoading = true
            viewModel.clearError()
            // Suspends until the biometric prompt ends. A false result skips the sign-in and sets
            // no error message.
            val ok = BiometricHelper.authenticate(
                fragActivity,
                L10n.t("unlock_reason", uiLang),
                L10n.t("sign_in_with_biometric", uiLang)
            )
            // Only a true result signs in, passing creds.first as the login and creds.second as
            // the password.
            if (ok) {
                try {
                    // Like the password path, this path leaves offline mode; the stored
                    // credentials stay untouched.
                    sessionStore.signIn(creds.first, creds.second)
                    offlineModeManager.setOfflineMode(false)
                } catch (e: Exception) {
                    sessionStore.setErrorMessage(
                        e.message?.takeIf { it.isNotBlank() } ?: "Login failed"
                    )
                }
            }
            isLoading = false
        }
    }

    // Keyed on isAuthenticated, so the effect restarts each time that value changes. It calls
    // onLoginSuccess only when the value is true, which includes first composition if the flow
    // already reports true.
    LaunchedEffect(isAuthenticated) {
        if (isAuthenticated) onLoginSuccess()
    }

    // Insets are applied on the outer Box, so the scrolling Column inside stays clear of the
    // system bars and shrinks above the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BrandPalette.ink)
            // handle system-bar insets so nothing collides with the status bar
            .systemBarsPadding()
            .imePadding()
    ) {
        // Made scrollable so the lower controls stay reachable when imePadding reduces the visible
        // height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The choice goes through the view model; the screen re-renders its text only when
                // the uiLang flow emits the new code.
                LanguagePill(uiLang = uiLang, onSelect = { viewModel.setUiLang(it) })
            }

            Spacer(Modifier.height(76.dp))

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BrandWordmark(size = 38.sp)
                Spacer(Modifier.height(10.dp))
                Text(
                    t("Multi-expert AI with memory", "Мультиэкспертная AI-система с памятью"),
                    color = BrandPalette.textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(Modifier.height(48.dp))

            // The onClick checks isLoading again, then needs both a configured client id and an
            // Activity. Without an Activity it returns quietly; without a client id it shows a
            // toast that is in English only.
            AgiPrimaryButton(
                text = t("Continue with Google", "Продолжить с Google"),
                leading = {
                    Text(text = "G", fontWeight = FontWeight.Bold)
                },
                enabled = !isLoading,
                onClick = {
                    if (isLoading) return@AgiPrimaryButton
                    if (!googleConfigured) {
                        Toast.makeText(context, "Google Sign-In is not configured in this build", Toast.LENGTH_SHORT).show()
                        return@AgiPrimaryButton
                    }
                    val intent = activity?.let { GoogleSignInHelper.getSignInIntent(it, webClientId) }
                        ?: return@AgiPrimaryButton
                    googleSignInLauncher.launch(intent)
                }
            )

            Spacer(Modifier.height(16.dp))

            OrDivider(t("or", "или"))
            Spacer(Modifier.height(8.dp))

            // Each edit clears the shown error through sessionStore, so an old message does not
            // stay once the user retypes. The email keyboard layout is used only in register mode.
            LoginField(
                value = login,
                onValueChange = { login = it; sessionStore.clearError() },
                placeholder = t("Email or username", "Почта или логин"),
                keyboardType = if (isRegister) KeyboardType.Email else KeyboardType.Text,
                fieldId = "login.username"
            )

            Spacer(Modifier.height(10.dp))

            // showPassword switches both the masking inside LoginField and the trailing icon,
            // which shows VisibilityOff while the text is visible.
            LoginField(
                value = password,
                onValueChange = { password = it; sessionStore.clearError() },
                placeholder = L10n.t("password", uiLang),
                keyboardType = KeyboardType.Password,
                isPassword = true,
                showPassword = showPassword,
                fieldId = "login.password",
                trailing = {
                    IconButton(
                        onClick = { showPassword = !showPassword },
                        modifier = Modifier.size(30.dp)
                    ) {
                        Icon(
                            imageVector = if (showPassword)
                                Icons.Default.VisibilityOff
                            else
                                Icons.Default.Visibility,
                            contentDescription = null,
                            tint = BrandPalette.textSecondary,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            )

            // Shown only while sessionStore holds a non-null message. Typing in either field and
            // switching the mode both clear it through sessionStore.clearError.
            errorMessage?.let { msg ->
                Spacer(Modifier.height(8.dp))
                Text(
                    text = msg,
                    color = BrandPalette.danger,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 2.dp)
                )
            }

            Spacer(Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Recomputed on every recomposition. It drives both the click and the label
                // colour, and matches the guard inside submit. Example: login "a" with password "
                // " counts as blank, so the box is disabled and dimmed.
                val submitEnabled = !isLoading && login.isNotBlank() && password.isNotBlank()
                // A Box with clickable and Role.Button is used instead of a button component. The
                // spinner inside appears during any of the three requests, not only this one,
                // because they share isLoading.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp)
                        .clip(BrandPalette.smallShape)
                        .background(BrandPalette.surfaceRaised)
                        .border(
                            width = 0.5.dp,
                            color = BrandPalette.border,
                            shape = BrandPalette.smallShape
                        )
                        .semantics(mergeDescendants = false) {
                            role = Role.Button
                        }
                        .clickable(enabled = submitEnabled) { submit() },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        if (isLoading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = BrandPalette.paper
                            )
                        }
                        Text(
                            text = L10n.t(
                                if (isRegister) "create_account" else "sign_in", uiLang
                            ),
                            color = if (submitEnabled) BrandPalette.paper else BrandPalette.textTertiary,
                            style = MaterialTheme.typography.titleSmall
                        )
                    }
                }

                // Biometric sign-in is offered only in sign-in mode
                if (biometricAvailable && !isRegister) {
                    // Stays visible but inert when no credentials are stored: both the clickable's
                    // enabled flag and the icon tint depend on hasCredentials, and clicks are also
                    // blocked while a request runs.
                    Box(
                        modifier = Modifier
                            .size(52.dp)
                            .clip(BrandPalette.smallShape)
                            .background(BrandPalette.surfaceRaised)
                            .border(
                                width = 0.5.dp,
                                color = BrandPalette.border,
                                shape = BrandPalette.smallShape
                            )
                            .clickable(
                                enabled = hasCredentials && !isLoading,
                                onClick = { submitBiometric() }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Fingerprint,
                            contentDescription = L10n.t("sign_in_with_biometric", uiLang),
                            tint = if (hasCredentials) BrandPalette.paper
                            else BrandPalette.textTertiary,
                            modifier = Modifier.size(22.dp)
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // hidden in register mode
                if (!isRegister) {
                    // Only opens the reset dialog; no request is sent.
                    Text(
                        text = t("Forgot password?", "Забыли пароль?"),
                        color = BrandPalette.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .semantics(mergeDescendants = false) { role = Role.Button }
                            .clickable { showResetDialog = true }
                            .padding(vertical = 8.dp, horizontal = 2.dp)
                    )
                }
                // Pushes the mode toggle to the right edge whether or not the forgot-password link
                // is shown.
                Spacer(Modifier.weight(1f))
                // Flipping the mode also clears the error and reads hasCredentials again from the
                // CredentialStore, so the fingerprint box is up to date when sign-in mode returns.
                // The typed login and password are kept.
                Text(
                    // toggles between sign-in and register mode
                    text = L10n.t(
                        if (isRegister) "sign_in" else "create_account", uiLang
                    ),
                    color = BrandPalette.paper,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .semantics(mergeDescendants = false) { role = Role.Button }
                        .clickable(onClick = {
                            isRegister = !isRegister
                            sessionStore.clearError()
                            hasCredentials = credentialStore.hasStoredCredentials()
                        })
                        .padding(vertical = 8.dp, horizontal = 2.dp)
                )
            }

            Spacer(Modifier.height(2.dp))

            // Turns offline mode on before calling continueOffline, and sends no request. Leaving
            // the screen still depends only on the isAuthenticated effect above.
            Text(
                text = t("Continue as Guest", "Продолжить как гость"),
                color = BrandPalette.textTertiary,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .semantics(mergeDescendants = false) { role = Role.Button }
                    .clickable(onClick = {
                        offlineModeManager.setOfflineMode(true)
                        sessionStore.continueOffline()
                    })
                    .padding(vertical = 10.dp)
            )

            Spacer(Modifier.height(32.dp))
        }
    }

    // Composed after the Box, so the dialog appears over the screen. Both dismissing it and the
    // confirm button simply set showResetDialog back to false.
    if (showResetDialog) {
        AlertDialog(
            onDismissRequest = { showResetDialog = false },
            containerColor = BrandPalette.surfaceRaised,
            titleContentColor = BrandPalette.paper,
            textContentColor = BrandPalette.textSecondary,
            title = {
                Text(
                    t("Reset password", "Сброс пароля"),
                    style = MaterialTheme.typography.titleMedium
                )
            },
            text = {
                Text(
                    t(
                        "Contact support@app.example from the email on your account and we will send a reset link.",
                        "Напишите на support@app.example с почты аккаунта — мы отправим ссылку для сброса."
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = { showResetDialog = false }) {
                    Text(
                        t("Got it", "Понятно"),
                        color = BrandPalette.paper
                    )
                }
            }
        )
    }
}

/**
 * Offers two fixed codes, "en" and "ru", each shown in upper case, and highlights the one equal to
 * uiLang. A tap reports its code even when it is already active, so handling a repeated choice is
 * left to onSelect.
 */
@Composable
private fun LanguagePill(uiLang: String, onSelect: (String) -> Unit) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(BrandPalette.surfaceRaised)
            .border(0.5.dp, BrandPalette.border, CircleShape)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top
    ) {
        listOf("en", "ru").forEach { code ->
            val active = uiLang == code
            Box(
                modifier = Modifier
                    .width(42.dp)
                    .height(30.dp)
                    .clip(CircleShape)
                    .background(if (active) BrandPalette.mist else Color.Transparent)
                    .clickable { onSelect(code) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = code.uppercase(),
                    color = if (active) BrandPalette.paper else BrandPalette.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * The two weighted boxes share the width left after the label equally, which keeps the label
 * centred between two hairlines.
 */
@Composable
private fun OrDivider(label: String) {
    // hairline rules on either side of the label
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.5.dp)
                .background(BrandPalette.divider)
        )
        Text(
            text = label,
            color = BrandPalette.textTertiary,
            style = MaterialTheme.typography.bodySmall
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.5.dp)
                .background(BrandPalette.divider)
        )
    }
}

/**
 * The placeholder Text sits in the same Box as the BasicTextField and is removed once value is
 * non-empty, for example after the first typed character. A non-blank fieldId becomes the row's
 * content description; LoginScreen passes "login.username" and "login.password". Text is masked
 * only when isPassword is true and showPassword is false.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    showPassword: Boolean = false,
    fieldId: String = "",
    trailing: (@Composable () -> Unit)? = null
) {
    // The placeholder is drawn behind the text field while the value is empty
    val textStyle = MaterialTheme.typography.bodyLarge.copy(color = BrandPalette.paper)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(BrandPalette.smallShape)
            .background(BrandPalette.surfaceRaised)
            .border(0.5.dp, BrandPalette.border, BrandPalette.smallShape)
            .semantics { if (fieldId.isNotBlank()) contentDescription = fieldId }
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterStart
        ) {
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = BrandPalette.textTertiary,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // Offers ImeAction.Next but passes an empty KeyboardActions, so no custom handler runs
            // when that key is pressed. The typed text goes back to the caller through
            // onValueChange.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                textStyle = textStyle,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(),
                visualTransformation = if (isPassword && !showPassword)
                    PasswordVisualTransformation() else VisualTransformation.None,
                cursorBrush = SolidColor(BrandPalette.paper)
            )
        }
        // The optional slot comes after the weighted field, so it takes only its own width at the
        // right end of the row.
        trailing?.invoke()
    }
}
