/*
 * Fetches the chat list, filters it for the sidebar and publishes it, then checks the selected
 * chat against the fetched list. Request failures leave all state as it was.
 */
package com.evlelio.aaaai.ui

internal suspend fun MainViewModel.refreshChats(showLoading: Boolean) {
    if (showLoading) {
        _isLoading.value = true
    }
    try {
        val response = api.service.listChats()
        val chatList = response.body()?.chats ?: emptyList()
        val filtered = applySidebarFilter(chatList)
        _chats.value = filtered
        loadOfflineChatIfNeeded()
        val activeChatId = _currentChatId.value
        if (activeChatId != null) {
            // The offline chat is never cleared. A selection missing from the unfiltered list is
            // dropped, and only a refresh with the loading flag reloads a chat that is still
            // present.
            if (activeChatId != MainViewModel.OFFLINE_CHAT_ID && chatList.none { it.id == activeChatId }) {
                _currentChatId.value = null
            } else if (activeChatId != MainViewModel.OFFLINE_CHAT_ID && showLoading) {
                loadChat(activeChatId)
            }
        }
    } catch (_: Exception) {
        // Keep the current UI state on failure.
    }
    // This runs even after a caught failure, so the spinner is always turned off.
    if (showLoading) {
        _isLoading.value = false
    }
}
