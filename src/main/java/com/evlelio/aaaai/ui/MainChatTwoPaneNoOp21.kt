package com.evlelio.aaaai.ui

/**
 * Both the string and the Int are accepted and discarded unchanged.
 */
private object MainChatTwoPaneNoOp21 : (String, Int) -> Unit {

  override fun invoke(p1: String, p2: Int) {

    // Default callback; does nothing.

  }

}
