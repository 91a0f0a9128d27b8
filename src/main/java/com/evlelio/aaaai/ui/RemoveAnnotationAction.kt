/*
 * Deletes annotations by id by replacing the shared list with a filtered copy; an unknown id
 * leaves the contents unchanged.
 */
package com.evlelio.aaaai.ui

import androidx.compose.runtime.MutableState

class RemoveAnnotationAction(
    private val annotations: MutableState<List<ChatAnnotation>>
) : (String) -> Unit {
    override fun invoke(id: String) {
        annotations.value = annotations.value.filter { it.id != id }
    }
}
