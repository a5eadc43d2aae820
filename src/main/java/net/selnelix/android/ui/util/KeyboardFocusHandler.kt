package net.selnelix.android.ui.util

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalFocusManager

/** Escape on a hardware keyboard takes the focus out of the field. */
fun Modifier.keyboardFocusHandler(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    onPreviewKeyEvent {
        if (it.key == Key.Escape) {
            focusManager.clearFocus()
            true
        } else false
    }
}
