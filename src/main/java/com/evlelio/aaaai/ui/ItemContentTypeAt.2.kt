package com.evlelio.aaaai.ui

internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * An index outside items throws, and contentType may return null.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
