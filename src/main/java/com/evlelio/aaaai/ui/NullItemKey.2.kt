package com.evlelio.aaaai.ui

/**
 * Gives null for every item, so no item gets a key of its own.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
