package com.evlelio.aaaai.ui

// Looks up the key of the item at the given index
internal class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException before key is ever called.
     */
    override fun invoke(index: Int) = key(items[index])
}
