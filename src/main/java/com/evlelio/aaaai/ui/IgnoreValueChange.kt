package com.evlelio.aaaai.ui

/**
 * OutlinedTextField requires a change handler; edits are discarded here.
 */
internal object IgnoreValueChange : (String) -> Unit {
    override fun invoke(value: String) {
        /* no-op; the field is read-only */
    }
}
