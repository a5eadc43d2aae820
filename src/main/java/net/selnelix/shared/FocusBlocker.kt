/*
 * Wraps content in a Box that, while enabled is false, pushes focus back out whenever the Box or
 * anything inside it gains focus. The exit lambda remembers the direction focus last left in, and
 * the focus-event handler reuses it to continue traversal past the Box. Descendants can read
 * LocalFocusBlocked to learn whether they are blocked.
 */
package net.selnelix.shared

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalFocusManager

/**
 * True only inside a FocusBlocker whose enabled is false; false anywhere outside a blocker.
 */
val LocalFocusBlocked = compositionLocalOf { false }

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun FocusBlocker(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    content: @Composable BoxScope.() -> Unit
) {
    val focusManager = LocalFocusManager.current

    // Stays null until focus has left the Box once, so the first blocked focus is cleared rather
    // than moved.
    val exitDirection = remember { mutableStateOf<FocusDirection?>(null) }

    Box(modifier = modifier
        .onFocusEvent { focusState ->
            if (!enabled && (focusState.isFocused || focusState.hasFocus)) {
                // A Next traversal that lands inside a disabled blocker keeps going Next (likewise
                // Previous); any other remembered direction, or null, clears focus.
                when (exitDirection.value) {
                    FocusDirection.Next -> focusManager.moveFocus(FocusDirection.Next)
                    FocusDirection.Previous -> focusManager.moveFocus(FocusDirection.Previous)
                    else -> focusManager.clearFocus()
                }
            }
        }
        .focusProperties {
            canFocus = false

            // Records the direction and returns FocusRequester.Default, so the normal exit target
            // is left unchanged.
            exit = {
                exitDirection.value = it
                FocusRequester.Default
            }
        }
        .focusable(enabled = true)
    ) {
        CompositionLocalProvider(
            LocalFocusBlocked provides !enabled
        ) {
            content()
        }
    }
}
