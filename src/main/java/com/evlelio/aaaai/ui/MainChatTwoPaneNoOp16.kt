package com.evlelio.aaaai.ui

/**
 * The Int argument is received and ignored, whatever its value.
 */
private object MainChatTwoPaneNoOp16 : (Int) -> Unit {

  override fun invoke(it: Int) {

    // Default callback; does nothing.

  }

}
