package com.evlelio.aaaai.ui

/**
 * Placeholder callback with no side effects and no captured state.
 */
private object MainChatTwoPaneNoOp12 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
