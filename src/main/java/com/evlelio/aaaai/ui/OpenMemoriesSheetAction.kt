/*
 * Calls viewMemories on the view model, closes the drawer and raises the memories sheet flag, in
 * that order.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OpenMemoriesSheetAction(

        private val viewModel: MainViewModel,

        private val scope: CoroutineScope,

        private val drawerState: DrawerState,

        private val showMemoriesSheetState: MutableState<Boolean>,

) : () -> Unit {

  override fun invoke() {

    viewModel.viewMemories()

    // Launched rather than awaited, so the flag below is set right away.
    scope.launch { drawerState.close() }

    showMemoriesSheetState.value = true

  }

}
