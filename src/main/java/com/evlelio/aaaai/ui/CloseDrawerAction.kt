/*
 * Closes a Compose drawer when called as a plain no-argument function, so it can be passed as a
 * click callback.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloseDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        closeDrawer()
    }

    private fun closeDrawer() {
        scope.launch { drawerState.close() }
    }
}
