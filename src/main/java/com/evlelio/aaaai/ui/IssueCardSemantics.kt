/*
 * Sets the fixed content description "cards.issue" on a node's semantics, giving accessibility
 * services and semantics lookups a stable label.
 */
package com.evlelio.aaaai.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object IssueCardSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = "cards.issue"
    }
}
