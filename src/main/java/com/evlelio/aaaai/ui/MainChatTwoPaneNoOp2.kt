package com.evlelio.aaaai.ui

/**
 * Stands in where a callback is required but nothing should happen.
 */
private object MainChatTwoPaneNoOp2 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
