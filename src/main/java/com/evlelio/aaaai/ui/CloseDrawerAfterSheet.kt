/*
 * Shared helper that the sheet openers launch to close the drawer, suspending until it is closed.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawerAfterSheet(drawerState: DrawerState) {
    drawerState.close()
}
