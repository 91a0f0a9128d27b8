package com.evlelio.aaaai.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evlelio.aaaai.data.AppearanceStore
import com.evlelio.aaaai.data.OfflineModeManager
import com.evlelio.aaaai.data.billing.SubscriptionStore

/** The main route's screen. */
@Composable
fun MainChatScreen(
    viewModel: MainViewModel,
    offlineModeManager: OfflineModeManager,
    appearanceStore: AppearanceStore,
    subscriptionStore: SubscriptionStore,
    onSignOut: () -> Unit
) {
    val uiLang by viewModel.uiLang.collectAsState()
    val access by subscriptionStore.access.collectAsState()
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
    ) {
        BrandWordmark(Modifier.padding(16.dp), showAI = true)
        // A running trial shows how many days are left.
        access?.takeIf { it.subscriptionStatus == "trial" }?.daysLeft?.let { days ->
            Text(
                String.format(L10n.t("subscription_reminder_banner", uiLang), days),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BrandPalette.surfaceRaised)
                    .padding(12.dp),
                color = BrandPalette.paper,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(L10n.t("start_new_chat", uiLang), color = BrandPalette.textSecondary)
        }
    }
}
