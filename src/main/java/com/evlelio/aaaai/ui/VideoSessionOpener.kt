/*
 * Opens a video session's detail sheet: selects and loads the session through the view model,
 * stores its id for the sheet, closes the drawer and shows the sheet.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VideoSessionOpener(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope,
    private val videoSessionDetailSheetId: MutableState<Int?>,
    private val drawerState: DrawerState,
    private val showVideoSessionDetailSheet: MutableState<Boolean>
) : (Int) -> Unit {
    override fun invoke(sessionId: Int) {
        viewModel.setSelectedVideoSessionId(sessionId)
        viewModel.loadVideoSession(sessionId)
        videoSessionDetailSheetId.value = sessionId
        // The drawer close is launched asynchronously, so the sheet flag is set without waiting
        // for it.
        scope.launch { drawerState.close() }
        showVideoSessionDetailSheet.value = true
    }
}
