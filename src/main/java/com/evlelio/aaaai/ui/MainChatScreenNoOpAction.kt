package com.evlelio.aaaai.ui

/**
 * A single stateless instance shared by every caller needing this default.
 */
private object MainChatScreenNoOpAction : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
