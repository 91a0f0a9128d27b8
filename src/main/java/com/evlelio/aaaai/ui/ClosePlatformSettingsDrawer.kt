/*
 * Closes the given drawer, suspending the calling coroutine until it is closed.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closePlatformSettingsDrawer(drawerState: DrawerState) {
    drawerState.close()
}
