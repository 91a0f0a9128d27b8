/*
 * Composable row content that shows the text looked up through L10n under the "cancel" key for the
 * UI language given at construction; the RowScope argument is not used.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlatformSettingsCancelLabel(private val uiLang: String) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    Text(L10n.t("cancel", uiLang))
  }
}
