/*
 * Shows or hides a transfer cell with animation: it fades and expands in, fades and shrinks out,
 * and cross-fades when the transfer changes.
 */
package net.selnelix.android.ui.transfer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import net.selnelix.libblip.frontend.Transfer

@Composable
fun TransferContentCell(visible: Boolean, transfer: Transfer?) {
    // The fade-in runs 500 ms and the fade-out 200 ms, while the expand and shrink keep their
    // default specs.
    AnimatedVisibility(
        visible,
        enter = fadeIn(tween(500)) + expandVertically(),
        exit = fadeOut(tween(200)) + shrinkVertically()
    ) {
        // Keyed on the transfer value, so a different Transfer, or a switch between null and
        // non-null, fades the old and new content at the same time.
        AnimatedContent(
            transfer,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = ""
        ) {
        }
    }
}
