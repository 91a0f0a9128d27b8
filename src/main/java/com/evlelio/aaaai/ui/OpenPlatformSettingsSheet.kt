/*
 * Sidebar settings callback that launches the drawer close in the given scope and immediately
 * flips the flag that shows the settings sheet.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 侧栏“平台设置”入口：关闭抽屉并打开平台设置面板。 */
internal class OpenPlatformSettingsSheet(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val showPlatformSettingsSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch { closeDrawerAfterSheet(drawerState) }
        showPlatformSettingsSheet.value = true
    }
}
