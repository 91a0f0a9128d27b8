package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.AppearanceStore

/** Select the dark appearance and persist it. */
internal class SelectDarkAppearanceAction(
    private val appearanceStore: AppearanceStore,
    private val viewModel: MainViewModel,
    private val uiLang: State<String>,
    private val showAppearance: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The store is set first, then preferences are saved with the current uiLang and human-like
        // mode, and the picker closes last.
        appearanceStore.setAppearance("dark")
        viewModel.saveUIPreferences("dark", uiLang.value, viewModel.humanLikeMode.value)
        showAppearance.value = false
    }
}
