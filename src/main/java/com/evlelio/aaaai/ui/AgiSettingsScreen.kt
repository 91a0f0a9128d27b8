/*
 * Draws the full-screen settings page as one scrolling column of grouped rows, with two dialogs
 * layered on top for choosing the appearance and confirming sign-out. It reads language, login and
 * offline mode from MainViewModel and the appearance from AppearanceStore, and it recomputes every
 * label on each recomposition. Whether the login is the offline guest login decides which zones
 * appear: signed-in users get Wallet, AI and Connections, and guests get a read-only offline row
 * and a Guest Mode card. Navigation is left to the caller's callbacks, and many rows share
 * onAdvanced. Only the two dialog flags and the telemetry switch are held as local state.
 */
package com.evlelio.aaaai.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.GTranslate
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.AppearanceStore
import com.evlelio.aaaai.data.telemetry.SurfaceTelemetry

@Composable
fun AgiSettingsScreen(
    onDismiss: () -> Unit,
    appearanceStore: AppearanceStore,
    viewModel: MainViewModel,
    onModels: () -> Unit,
    onOrchestration: () -> Unit,
    onAdvanced: () -> Unit,
    onCards: () -> Unit,
    onLogout: () -> Unit
) {
    // Each flow is collected with a fallback, so until the first value arrives the screen renders
    // English text, a blank login, offline off and the dark appearance.
    val uiLang = viewModel.uiLang.collectAsState("en")
    val login = viewModel.login.collectAsState("")
    val isOffline = viewModel.isOfflineMode.collectAsState(false)

    val appearance = appearanceStore.appearance.collectAsState("dark")
    var showAppearance by remember { mutableStateOf(false) }
    var showLogoutConfirm by remember { mutableStateOf(false) }
    // This is read from SurfaceTelemetry only when the screen first composes and is then held
    // locally. Later changes made elsewhere will not show here while the screen stays composed.
    var telemetryOptIn by remember { mutableStateOf(SurfaceTelemetry.isEnabled) }

    // Guest / offline local session; otherwise the name is taken from the login before "@".
    val isOfflineSession = login.value == "offline@local"
    // For example, "user@host" becomes "User". A login of "@host" gives an empty prefix and falls
    // back to "You". A login without "@" is used whole, with its first character uppercased.
    val displayName = if (isOfflineSession) "Guest"
        else login.value.substringBefore("@").ifBlank { "You" }.replaceFirstChar { it.uppercase() }
    // A blank login shows "Local account"; otherwise the full login string is shown as the email
    // line.
    val displayEmail = if (isOfflineSession) "Offline guest session"
        else login.value.ifBlank { "Local account" }

    // System back does the same thing as the close button, so both exits go through the caller's
    // onDismiss.
    BackHandler(onBack = onDismiss)

    // The background comes before the bar paddings, so the ink colour also fills behind the status
    // and navigation bars. The horizontal padding comes after verticalScroll, so it insets the
    // scrolled content rather than the scroll viewport.
    Column(
        Modifier
            .fillMaxSize()
            .background(BrandPalette.ink)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
    ) {
        Spacer(Modifier.height(10.dp))
        // Header
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // The weight lets the title take all remaining width, which pushes the close button to
            // the right edge.
            Text(
                if (uiLang.value == "ru") "Настройки" else "Settings",
                style = MaterialTheme.typography.headlineLarge,
                color = BrandPalette.paper,
                modifier = Modifier.weight(1f)
            )
            // Clipping before clickable keeps the touch ripple inside the circle.
            Box(
                Modifier.size(34.dp).clip(CircleShape).background(BrandPalette.surfaceRaised).clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.Close, "Close", modifier = Modifier.size(17.dp), tint = BrandPalette.paper) }
        }
        Spacer(Modifier.height(18.dp))

        // Profile zone — opens Advanced
        AgiGroup {
            // The clickable sits before the padding, so the whole padded row is the tap target.
            // That tap opens the same destination as several other rows.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onAdvanced)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The avatar is built from displayName, so a guest sees the "Guest" avatar and a
                // blank login sees "You".
                AgiAvatar(displayName, size = 42.dp)
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(displayName, style = MaterialTheme.typography.titleMedium, color = BrandPalette.paper)
                    Text(displayEmail, style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary, maxLines = 1)
                }
            }
        }

        // Wallet zone (Cards entry). Shown only for signed-in users;
        // a guest session has no account/card surface.
        if (!isOfflineSession) {
            // The leading spacer sits inside the condition, so a guest sees no extra gap where the
            // wallet zone would have been.
            Spacer(Modifier.height(18.dp))
            AgiSectionLabel(if (uiLang.value == "ru") "КОШЕЛЁК" else "WALLET")
            Spacer(Modifier.height(8.dp))
            AgiGroup {
                // This title and subtitle are fixed English text and do not follow uiLang.
                AgiNavRow(
                    title = "Cards",
                    icon = Icons.Default.CreditCard,
                    subtitle = "VISA Business · KYC, spending and card account",
                    onClick = onCards,
                    showDivider = false
                )
            }
        }

        // Every zone follows the same pattern: an 18dp gap, a section label, an 8dp gap, then a
        // group of rows.
        Spacer(Modifier.height(18.dp))

        // App zone
        AgiSectionLabel(if (uiLang.value == "ru") "ПРИЛОЖЕНИЕ" else "APP")
        Spacer(Modifier.height(8.dp))
        AgiGroup {
            // Appearance
            AgiNavRow(
                title = if (uiLang.value == "ru") "Оформление" else "Appearance",
                icon = Icons.Default.DarkMode,
                value = if (appearance.value == "dark") (if (uiLang.value == "ru") "Тёмное" else "Dark") else (if (uiLang.value == "ru") "Светлое" else "Light"),
                onClick = { showAppearance = true }
            )
            // Language — switches instantly.
            AgiNavRow(
                title = if (uiLang.value == "ru") "Язык" else "Language",
                icon = Icons.Default.GTranslate,
                value = if (uiLang.value == "ru") "Русский" else "English",
                onClick = {
                    val new = if (uiLang.value == "ru") "en" else "ru"
                    viewModel.uiLang.value = new
                    viewModel.setLanguage(new)
                }
            )
            // Unlike the other rows, these two texts come from L10n.t rather than inline ru/en
            // pairs.
            AgiToggleRow(
                title = L10n.t("product_telemetry", uiLang.value),
                subtitle = L10n.t("product_telemetry_hint", uiLang.value),
                icon = Icons.Default.PrivacyTip,
                checked = telemetryOptIn,
                onCheckedChange = {
                    telemetryOptIn = it
                    SurfaceTelemetry.setEnabled(it)
                }
            )
            // A guest session shows offline mode read-only ("Вкл · гость" / "On · guest").
            // Signed-in users get the real local-mode toggle.
            if (isOfflineSession) {
                // onClick is null and the chevron is hidden, so this row only displays a value and
                // cannot be tapped.
                AgiNavRow(
                    title = if (uiLang.value == "ru") "Офлайн-режим" else "Offline Mode",
                    icon = Icons.Default.WifiOff,
                    value = if (uiLang.value == "ru") "Вкл · гость" else "On · guest",
                    showChevron = false,
                    showDivider = false,
                    onClick = null
                )
            } else {
                // This toggle has no local copy of its state. Its checked value comes from the
                // collected isOffline flow, so the switch moves only after the view model
                // publishes the new value.
                AgiToggleRow(
                    title = if (uiLang.value == "ru") "Офлайн-режим" else "Offline Mode",
                    icon = Icons.Default.WifiOff,
                    checked = isOffline.value,
                    onCheckedChange = { viewModel.setOfflineMode(it) },
                    showDivider = false
                )
            }
        }

        // This gap sits before the branch, so both the signed-in zones and the guest card start
        // 18dp below the App group.
        Spacer(Modifier.height(18.dp))

        // Models zone — only for signed-in users (a guest has no models/cloud)
        if (!isOfflineSession) {
            // AI zone
            AgiSectionLabel("AI")
            Spacer(Modifier.height(8.dp))
            AgiGroup {
                // "Default" is a fixed label and is not read from any model selection.
                AgiNavRow(
                    title = if (uiLang.value == "ru") "Модели" else "Models",
                    icon = Icons.Default.Memory,
                    value = if (uiLang.value == "ru") "По умолчанию" else "Default",
                    onClick = onModels
                )
                AgiNavRow(
                    title = if (uiLang.value == "ru") "Оркестрация" else "Orchestration",
                    icon = Icons.Default.Settings,
                    onClick = onOrchestration
                )
                // This row, System Agent, API Keys, the server row, Privacy Policy and the profile
                // row all call onAdvanced.
                AgiNavRow(title = "Chat & Live", icon = Icons.Default.Videocam, onClick = onAdvanced)
                // "On" is a fixed label and does not reflect any stored agent setting.
                AgiNavRow(
                    title = if (uiLang.value == "ru") "Системный агент" else "System Agent",
                    icon = Icons.Default.Terminal,
                    value = if (uiLang.value == "ru") "Вкл" else "On",
                    onClick = onAdvanced,
                    showDivider = false
                )
            }
            Spacer(Modifier.height(18.dp))

            // Connections zone
            AgiSectionLabel(if (uiLang.value == "ru") "ПОДКЛЮЧЕНИЯ" else "CONNECTIONS")
            Spacer(Modifier.height(8.dp))
            AgiGroup {
                AgiNavRow(title = "API Keys", icon = Icons.Default.Key, onClick = onAdvanced)
                // "localhost" is fixed text and is not read from any server setting.
                AgiNavRow(title = "Ollama Server", icon = Icons.Default.Memory, value = "localhost", onClick = onAdvanced, showDivider = false)
            }
        } else {
            // Guest mode info
            AgiSectionLabel(if (uiLang.value == "ru") "ГОСТЕВОЙ РЕЖИМ" else "GUEST MODE")
            Spacer(Modifier.height(8.dp))
            AgiGroup {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(if (uiLang.value == "ru") "Только локальный чат" else "Local chat only",
                        style = MaterialTheme.typography.titleMedium, color = BrandPalette.paper)
                    Text(
                        if (uiLang.value == "ru") "Модели, эксперты, память и синхронизация требуют аккаунт. Гостевая сессия не покидает устройство."
                        else "Models, experts, memories and sync need an account. Guest sessions never leave this device.",
                        style = MaterialTheme.typography.bodySmall, color = BrandPalette.textSecondary
                    )
                    // A guest signs in by leaving the guest session.
                    Text(
                        if (uiLang.value == "ru") "Войти, чтобы открыть всё" else "Sign in to unlock everything",
                        style = MaterialTheme.typography.bodyMedium,
                        color = BrandPalette.paper,
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable(onClick = onLogout)
                            .padding(vertical = 6.dp)
                    )
                }
            }
        }

        Spacer(Modifier.height(18.dp))

        // About zone
        AgiSectionLabel(if (uiLang.value == "ru") "О ПРИЛОЖЕНИИ" else "ABOUT")
        Spacer(Modifier.height(8.dp))
        AgiGroup {
            AgiNavRow(title = if (uiLang.value == "ru") "Конфиденциальность" else "Privacy Policy", icon = Icons.Default.PrivacyTip, onClick = onAdvanced)
            // Tapping here only raises the confirmation flag; onLogout runs from the dialog's
            // confirm button.
            AgiNavRow(title = if (uiLang.value == "ru") "Выйти" else "Sign Out", icon = Icons.Default.Close, destructive = true, showChevron = false, showDivider = false, onClick = { showLogoutConfirm = true })
        }

        Spacer(Modifier.height(14.dp))
        // This footer text is fixed English and does not follow uiLang.
        Text("AAA AI 2.0 · Changes save automatically", style = MaterialTheme.typography.labelSmall,
            color = BrandPalette.textTertiary, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
        Spacer(Modifier.height(20.dp))
    }

    // Appearance dialog (Dark / Light).
    if (showAppearance) {
        // Both dialogs are composed after the Column, so they sit outside the scrolling content.
        // Each is driven by its own boolean flag.
        AlertDialog(
            onDismissRequest = { showAppearance = false },
            title = { Text(if (uiLang.value == "ru") "Оформление" else "Appearance") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // If the appearance value is neither "dark" nor "light", neither option is
                    // marked selected.
                    AppearanceOption(
                        label = if (uiLang.value == "ru") "Тёмное" else "Dark",
                        selected = appearance.value == "dark"
                    ) {
                        // The choice goes to both AppearanceStore and the view model. The row
                        // label above reads only the store's flow, so the view model call is a
                        // separate notification.
                        appearanceStore.setAppearance("dark")
                        viewModel.setAppearance("dark")
                        // The dialog closes right after a choice, so picking an option needs no
                        // tap on Close.
                        showAppearance = false
                    }
                    AppearanceOption(
                        label = if (uiLang.value == "ru") "Светлое" else "Light",
                        selected = appearance.value == "light"
                    ) {
                        appearanceStore.setAppearance("light")
                        viewModel.setAppearance("light")
                        showAppearance = false
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showAppearance = false }) {
                    // This label uses the shared "close" key from L10n rather than an inline pair.
                    Text(L10n.t("close", uiLang.value))
                }
            },
            containerColor = BrandPalette.surfaceRaised,
            titleContentColor = BrandPalette.paper
        )
    }

    // Logout confirmation (alert before sign-out).
    if (showLogoutConfirm) {
        // Dismissing by tapping outside, by back, or with Cancel only clears the flag. Only the
        // confirm button reaches onLogout.
        AlertDialog(
            onDismissRequest = { showLogoutConfirm = false },
            title = { Text(if (uiLang.value == "ru") "Выйти?" else "Sign out?") },
            text = {
                Text(
                    if (uiLang.value == "ru") "Вы выйдете из аккаунта на этом устройстве."
                    else "You will be signed out on this device."
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutConfirm = false
                    onLogout()
                }) { Text(if (uiLang.value == "ru") "Выйти" else "Sign Out") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutConfirm = false }) {
                    Text(if (uiLang.value == "ru") "Отмена" else "Cancel")
                }
            },
            containerColor = BrandPalette.surfaceRaised,
            titleContentColor = BrandPalette.paper,
            textContentColor = BrandPalette.textSecondary
        )
    }
}

/**
 * Renders one selectable dialog row. A selected row gets the mist background and a trailing check
 * mark, and the row itself does not track which option is chosen.
 */
@Composable
private fun AppearanceOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row is clipped before its background and ripple are drawn, so both follow the small
    // shape's corners.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(BrandPalette.smallShape)
            .background(if (selected) BrandPalette.mist else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, style = MaterialTheme.typography.bodyLarge, color = BrandPalette.paper)
        // The weighted spacer pushes the check mark to the far end of the row, whatever the
        // label's length.
        Spacer(Modifier.weight(1f))
        // Unselected rows leave the end empty rather than drawing a placeholder, so they keep the
        // same row height only through the padding.
        if (selected) Text("✓", color = BrandPalette.paper, fontWeight = FontWeight.SemiBold)
    }
}
