/*
 * Fills the tablet sidebar by giving AgiSidebarContent the chat list, login, expert count and
 * connection state, along with the navigation callbacks.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.evlelio.aaaai.data.api.ChatSession

// ── Tablet sidebar pane ────────────────────────────────────────────
@Composable
fun TabletSidebarPane(
    chats: List<ChatSession>,
    currentChatId: Int?,
    tabletActiveExperts: Int,
    agentConnected: Boolean,
    uiLang: String,
    onManageExperts: () -> Unit,
    onViewMemories: () -> Unit,
    onViewWorldState: () -> Unit,
    onLiveClick: () -> Unit,
    onSettings: () -> Unit,
    tabletLogin: State<String>,
    viewModel: MainViewModel
) {
    // tabletLogin.value is read here, so a change to that state recomposes this pane. New-chat and
    // chat-selection clicks go straight to the view model, and the caller's other actions pass
    // through unchanged.
    AgiSidebarContent(
        chats = chats,
        currentChatId = currentChatId,
        login = tabletLogin.value,
        activeExperts = tabletActiveExperts,
        agentConnected = agentConnected,
        uiLang = uiLang,
        onNewChat = CreateNewChatClick(viewModel),
        onSelectChat = LoadChatClick(viewModel),
        onExperts = onManageExperts,
        onMemories = onViewMemories,
        onWorldState = onViewWorldState,
        onLiveSessions = onLiveClick,
        onSettings = onSettings
    )
}
