/*
 * Renders a paywall inside WordmarkScreen: a localized title, a message, a subscribe button, an
 * optional unavailable notice and a terms hint. The button either asks subscriptionStore to
 * subscribe through the current Activity or, when there is no Activity, sets the notice at once.
 * The notice is driven by one remembered flag, which the callback passed to subscribe can also
 * set.
 */
package com.evlelio.aaaai.ui

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import com.evlelio.aaaai.data.billing.SubscriptionStore

/** Shown instead of the main screen while access is blocked. */
@Composable
fun SubscriptionPaywallView(subscriptionStore: SubscriptionStore, uiLang: String) {
    // as? yields null when the composition's context is not an Activity, and the click handler
    // then shows the notice instead of calling subscribe.
    val activity = LocalContext.current as? Activity
    // Each click first resets this flag to false, so a notice from an earlier attempt disappears
    // before the retry.
    var unavailable by remember { mutableStateOf(false) }
    WordmarkScreen {
        Text(L10n.t("subscription_paywall_title", uiLang), color = BrandPalette.paper, style = MaterialTheme.typography.titleLarge)
        Text(
            L10n.t("subscription_paywall_message", uiLang),
            color = BrandPalette.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        AgiPrimaryButton(
            text = L10n.t("subscription_subscribe", uiLang),
            onClick = {
                unavailable = false
                if (activity == null) unavailable = true
                else subscriptionStore.subscribe(activity) { unavailable = true }
            }
        )
        // Appears only after a click has set the flag, either directly or through the subscribe
        // callback.
        if (unavailable) {
            Text(L10n.t("subscription_unavailable", uiLang), color = BrandPalette.danger, style = MaterialTheme.typography.bodySmall)
        }
        Text(
            L10n.t("subscription_terms_hint", uiLang),
            color = BrandPalette.textTertiary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )
    }
}
