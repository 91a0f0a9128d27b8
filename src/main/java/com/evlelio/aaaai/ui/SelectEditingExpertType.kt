/*
 * One-argument callback that launches the drawer close and stores the chosen expert type in the
 * shared editing state, replacing any previous value.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SelectEditingExpertType(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val editingExpertType: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(expertType: String) {
        scope.launch { closeDrawerAfterSheet(drawerState) }
        // The type is written at once, because the launched close does not delay this line.
        editingExpertType.value = expertType
    }
}
