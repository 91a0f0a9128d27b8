/*
 * Hides the intro without recording it as seen, unlike the continue handler.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

internal class RuIntroDismiss(
    private val showRuIntro: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showRuIntro.value = false
    }
}
