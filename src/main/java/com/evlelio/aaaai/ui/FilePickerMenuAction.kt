package com.evlelio.aaaai.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class FilePickerMenuAction(
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val showPlusMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPlusMenu.value = false
        launcher.launch("*/*")
    }
}
