/*
 * A click callback that asks the view model to start a new chat.
 */
package com.evlelio.aaaai.ui

class CreateNewChatClick(
    private val viewModel: MainViewModel
) : () -> Unit {

    override fun invoke() {
        viewModel.createNewChat()
    }
}
