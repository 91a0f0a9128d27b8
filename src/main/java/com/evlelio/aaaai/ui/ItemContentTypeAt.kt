/*
 * Maps a list index to contentType(items[i]); an index outside the list throws.
 */
package com.evlelio.aaaai.ui

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
