/*
 * Callable object used as a click handler: it starts closing the drawer, asks the view model to
 * load the cognitive history, and raises the history sheet flag.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenCognitiveHistorySheet(
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val drawerState: DrawerState,
    private val showCognitiveHistorySheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // This is launched and not awaited, so the load and the flag below run while the drawer is
        // still animating.
        scope.launch { closeDrawerAfterSheet(drawerState) }
        viewModel.loadCognitiveHistory()
        showCognitiveHistorySheet.value = true
    }
}
