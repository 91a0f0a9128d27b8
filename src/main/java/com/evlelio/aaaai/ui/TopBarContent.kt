/*
 * Remembers a top app bar with a language-dependent title and a back button that invokes the close
 * action unless closing is already set.
 */
package com.evlelio.aaaai.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal fun interface TopBarContent : @Composable () -> Unit {
    @Composable override fun invoke()
}

@Composable
internal fun rememberTopBarContent(
    uiLang: String,
    closeAction: () -> Unit,
    closing: MutableState<Boolean>
): TopBarContent =
    remember(uiLang, closeAction, closing) {
        // closing.value is read at composition time, so the button tracks later flag changes
        // without this remembered object being rebuilt.
        TopBarContent {
            // The title is Russian only when uiLang equals "ru" exactly; "ru-RU" or any other
            // value shows English.
            TopAppBar(
                title = {
                    Text(
                        text = if (uiLang == "ru") "Чаты и встречи" else "Chats & meetings"
                    )
                },
                navigationIcon = {
                    // Disabled while the screen is already closing
                    IconButton(onClick = closeAction, enabled = !closing.value) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back"
                        )
                    }
                }
            )
        }
    }
