/*
 * Builds the drawer's column content by passing the chat list, current chat id, login, connection
 * flag and UI language to AgiSidebarContent, along with one callback per sidebar action. The
 * caller owns every State and MutableState held here. This class only reads the states and sets
 * the sheet or screen flags to true, and it never sets them back to false. The new-chat and
 * chat-selection callbacks are separate callable objects built from the same view model, scope and
 * drawer state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evlelio.aaaai.data.api.ChatSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the main chat screen's drawer sheet. Each sidebar action closes the drawer
 * and opens the matching sheet or screen.
 */
internal class MainChatSidebarContent(
    private val activeExperts: Int,
    private val chats: State<List<ChatSession>>,
    private val currentChatId: State<Int?>,
    private val login: State<String>,
    private val agentConnected: State<Boolean>,
    private val uiLang: State<String>,
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showManageExpertsSheet: MutableState<Boolean>,
    private val showMemoriesSheet: MutableState<Boolean>,
    private val showWorldStateSheet: MutableState<Boolean>,
    private val showLiveScreen: MutableState<Boolean>,
    private val showNewSettings: MutableState<Boolean>,
) {
    /**
     * The State values are read inside the lambda rather than in the constructor. Each composition
     * of this content therefore gets the current values, and Compose recomposes it when they
     * change. Drawer closing is launched on the scope and not awaited, so each flag is set while
     * the drawer is still closing. For memories and world state, the view model call runs before
     * the close is launched.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        AgiSidebarContent(
            chats = chats.value,
            currentChatId = currentChatId.value,
            login = login.value,
            activeExperts = activeExperts,
            agentConnected = agentConnected.value,
            uiLang = uiLang.value,
            onNewChat = NewChatAndCloseDrawer(viewModel, scope, drawerState),
            onSelectChat = LoadChatAndCloseDrawer(viewModel, scope, drawerState),
            onExperts = {
                scope.launch { drawerState.close() }
                showManageExpertsSheet.value = true
            },
            onMemories = {
                viewModel.viewMemories()
                scope.launch { drawerState.close() }
                showMemoriesSheet.value = true
            },
            onWorldState = {
                viewModel.viewWorldState()
                scope.launch { drawerState.close() }
                showWorldStateSheet.value = true
            },
            onLiveSessions = {
                scope.launch { drawerState.close() }
                showLiveScreen.value = true
            },
            onSettings = {
                scope.launch { drawerState.close() }
                showNewSettings.value = true
            },
        )
    }
}
