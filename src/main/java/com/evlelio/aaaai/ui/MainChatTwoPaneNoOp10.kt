package com.evlelio.aaaai.ui

/**
 * The string argument is accepted and ignored; one shared instance suffices.
 */
private object MainChatTwoPaneNoOp10 : (String) -> Unit {

  override fun invoke(it: String) {

    // Default callback; does nothing.

  }

}
