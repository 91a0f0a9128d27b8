/*
 * Suspends while the supplied drawer state animates closed, then returns.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeManageExpertsDrawer(drawerState: DrawerState) {
    drawerState.close()
}
