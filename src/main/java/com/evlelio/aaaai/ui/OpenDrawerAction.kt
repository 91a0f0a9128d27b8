/*
 * Opens a Compose drawer from a plain callback by launching the suspending open call in the given
 * coroutine scope.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OpenDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit {
    override fun invoke() {
        openDrawer()
    }

    private fun openDrawer() {
        scope.launch { drawerState.open() }
    }
}
