/*
 * Suspends the caller while the given drawer animates to its closed state.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeCreateExpertDrawer(drawerState: DrawerState) {
    drawerState.close()
}
