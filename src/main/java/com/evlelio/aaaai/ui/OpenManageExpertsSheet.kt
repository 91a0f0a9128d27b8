/*
 * Handler for the manage-experts entry: invoking it closes the drawer asynchronously and sets the
 * flag that shows the manage sheet.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenManageExpertsSheet(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showManageExpertsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch { closeDrawerAfterSheet(drawerState) }
        showManageExpertsSheet.value = true
    }
}
