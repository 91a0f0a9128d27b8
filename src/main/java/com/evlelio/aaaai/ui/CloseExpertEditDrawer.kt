/*
 * Closes the given drawer and returns only after the close animation has settled.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeExpertEditDrawer(drawerState: DrawerState) {
    drawerState.close()
}
