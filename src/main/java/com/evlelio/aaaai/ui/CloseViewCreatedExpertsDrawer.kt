/*
 * Closes the supplied drawer, suspending until the close animation finishes.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeViewCreatedExpertsDrawer(drawerState: DrawerState) {
    drawerState.close()
}
