/*
 * Maps a list index to key(items[i]); an index outside the list throws.
 */
package com.evlelio.aaaai.ui

class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
