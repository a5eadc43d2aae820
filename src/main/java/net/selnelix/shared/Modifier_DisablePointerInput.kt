/*
 * When disabled, installs a pointer handler that consumes every change in the initial pass.
 * Otherwise it returns the receiver untouched.
 */
package net.selnelix.shared

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput

@Stable
fun Modifier.disablePointerInput(disabled: Boolean): Modifier {
    if (!disabled) return this
    // The constant key keeps the coroutine running across recompositions. It stops only when the
    // modifier leaves the chain.
    return pointerInput(key1 = true) { disablePointerInputScope() }
}

// Consumes every pointer change in the initial pass so children never see it
private suspend fun PointerInputScope.disablePointerInputScope() = awaitPointerEventScope {
    // The loop ends only when the pointer input coroutine is cancelled.
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        event.changes.forEach { change ->
            change.consume()
        }
    }
}
