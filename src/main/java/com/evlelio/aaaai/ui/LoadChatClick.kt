/*
 * A callback that loads the chat with the given id through the view model.
 */
package com.evlelio.aaaai.ui

class LoadChatClick(
    private val viewModel: MainViewModel
) : (Int) -> Unit {

    override fun invoke(chatId: Int) {
        viewModel.loadChat(chatId)
    }
}
