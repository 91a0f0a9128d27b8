package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Drawer callback: loads the chosen chat and closes the drawer. */
internal class LoadChatAndCloseDrawer(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
) : (Int) -> Unit {
    override fun invoke(chatId: Int) {
        // The chat is loaded first. Closing suspends during the animation, so it runs in a
        // launched coroutine.
        viewModel.loadChat(chatId)
        scope.launch { drawerState.close() }
    }
}
