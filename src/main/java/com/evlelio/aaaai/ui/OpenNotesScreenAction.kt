/*
 * Closes the drawer and shows the notes screen when invoked.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenNotesScreenAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showNotesScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        openNotesScreen()
    }

    private fun openNotesScreen() {
        // The close runs in a launched coroutine, so the flag below is set at once, without
        // waiting for the drawer to finish closing.
        scope.launch { drawerState.close() }
        showNotesScreen.value = true
    }
}
