/*
 * Closes the drawer and raises the expert-settings sheet flag from one no-argument call.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenExpertModelSettingsAction(

        private val scope: CoroutineScope,

        private val drawerState: DrawerState,

        private val showExpertModelSettingsSheetState: MutableState<Boolean>,

) : () -> Unit {

  override fun invoke() {

    // close suspends, so it runs in a launched coroutine and the flag is set without waiting.
    scope.launch { drawerState.close() }

    showExpertModelSettingsSheetState.value = true

  }

}
