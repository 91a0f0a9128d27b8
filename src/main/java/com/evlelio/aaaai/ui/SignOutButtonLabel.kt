/*
 * Draws the sign-out button text in the danger color, choosing Russian or English inline.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/** Destructive button label for the sign-out affirmative action. */
internal class SignOutButtonLabel(
    private val uiLang: State<String>,
) {

    @Composable
    operator fun RowScope.invoke() {
        // Only "ru" yields Russian text; every other language value shows English.
        Text(
            if (uiLang.value == "ru") "Выйти" else "Sign Out",
            color = BrandPalette.danger,
        )
    }
}
