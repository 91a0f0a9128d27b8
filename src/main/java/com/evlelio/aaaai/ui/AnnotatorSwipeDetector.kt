/*
 * Runs horizontal drag detection and sends each drag step to an AnnotatorSwipeHandler, which may
 * toggle the annotator.
 */
package com.evlelio.aaaai.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectAnnotatorSwipe(onToggleAnnotator: () -> Unit) {
    // The handler is built once per detection loop, so the pointer it remembers carries over
    // between drags.
    detectHorizontalDragGestures(
        onHorizontalDrag = AnnotatorSwipeHandler(
            scope = this,
            onToggleAnnotator = onToggleAnnotator
        )
    )
}
