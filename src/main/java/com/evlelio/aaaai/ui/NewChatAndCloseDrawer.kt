package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drawer callback: starts a new chat and closes the drawer. */
internal class NewChatAndCloseDrawer(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        // The new chat is created first. close() suspends while the drawer animates, so it is
        // launched.
        viewModel.createNewChat()
        scope.launch { drawerState.close() }
    }
}
