/*
 * Function object for the create-expert entry that closes the drawer and shows the create sheet in
 * one call.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** “创造专家”入口：关闭抽屉并打开创建专家面板。 */
internal class OpenCreateExpertSheet(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showCreateExpertSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The close runs in its own coroutine, so the flag is set without waiting for the
        // animation.
        scope.launch { closeDrawerAfterSheet(drawerState) }
        showCreateExpertSheet.value = true
    }
}
