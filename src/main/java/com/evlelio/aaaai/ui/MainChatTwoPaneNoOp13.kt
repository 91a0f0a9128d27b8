package com.evlelio.aaaai.ui

/**
 * Stateless default; invoking it any number of times changes nothing.
 */
private object MainChatTwoPaneNoOp13 : () -> Unit {

  override fun invoke() {

    // Default callback; does nothing.

  }

}
