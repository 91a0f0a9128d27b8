package com.evlelio.aaaai.ui

/**
 * Shared stateless instance standing in for an unused callback.
 */
private object MainChatTwoPaneNoOp19 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
