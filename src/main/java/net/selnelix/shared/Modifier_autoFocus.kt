/*
 * Attaches a remembered FocusRequester and requests focus once, after the first composition.
 */
package net.selnelix.shared

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

fun Modifier.autoFocus(): Modifier = composed {
    val focusRequester = remember { FocusRequester() }
    // A Unit key runs this once on entering composition, after the requester is attached.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
    focusRequester(focusRequester)
}
