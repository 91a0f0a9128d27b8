/*
 * Opens the created-experts sheet: it refreshes the view model's dynamic status first, then
 * launches the drawer close and sets the sheet's visibility flag.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenViewCreatedExpertsSheet(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showViewCreatedExpertsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The refresh runs before the drawer close and the flag, unlike in the other openers.
        viewModel.refreshDynamicStatus()
        scope.launch { closeDrawerAfterSheet(drawerState) }
        showViewCreatedExpertsSheet.value = true
    }
}
