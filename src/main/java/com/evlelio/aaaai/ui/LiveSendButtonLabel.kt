package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label content of the Live screen's send button.
 */
internal fun LiveSendButtonLabel(
    uiLang: String,
): @Composable RowScope.() -> Unit = {
    Text(L10n.t("send", uiLang))
}
