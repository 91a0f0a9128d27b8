/*
 * Closes the given drawer, suspending until its close animation completes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeCognitiveHistoryDrawer(drawerState: DrawerState) {
    drawerState.close()
}
