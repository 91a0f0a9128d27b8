/*
 * Function object that returns null for every item, whatever is passed in.
 */
package com.evlelio.aaaai.ui

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(
        item: Any?
    ) = null
}
