package com.evlelio.aaaai.ui

import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

class AnnotatorSwipeHandler(
    private val scope: PointerInputScope,
    private val onToggleAnnotator: () -> Unit
) : (PointerInputChange, Float) -> Unit {

    // The pointer of the swipe that last toggled, so one swipe toggles once.
    private var toggledBy: PointerId? = null

    // Toggles the annotator on a leftward swipe that starts in the rightmost 40dp edge
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float
    ) {
        // Checked on every drag event. At density 2.5 and width 1080px, x must exceed 980 and that
        // event must move more than 10px left.
        if (change.position.x > scope.size.width - with(scope) { 40.dp.toPx() } && dragAmount < -10f && change.id != toggledBy) {
            toggledBy = change.id
            onToggleAnnotator()
        }
    }
}
