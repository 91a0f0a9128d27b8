/*
 * Calls viewWorldState on the view model, closes the drawer and raises the world-state sheet flag,
 * in that order.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OpenWorldStateSheetAction(

        private val viewModel: MainViewModel,

        private val scope: CoroutineScope,

        private val drawerState: DrawerState,

        private val showWorldStateSheetState: MutableState<Boolean>,

) : () -> Unit {

  override fun invoke() {

    viewModel.viewWorldState()

    // close suspends, so it is launched and the flag is set without waiting.
    scope.launch { drawerState.close() }

    showWorldStateSheetState.value = true

  }

}
