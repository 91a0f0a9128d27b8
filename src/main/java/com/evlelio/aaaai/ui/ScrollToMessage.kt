/*
 * Animates the lazy list to messageIndex, suspending until the scroll animation finishes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToMessage(listState: LazyListState, messageIndex: Int) {
    listState.animateScrollToItem(messageIndex)
}
