/*
 * Shows a confirmation dialog for one transfer, driven entirely by a MutableState that holds its
 * id. Any non-null id whose transfer is in the core state shows the dialog, and every button or
 * dismissal writes null back to close it. The choices go to the core as dispatched events, so the
 * dialog itself changes no transfer. Accept appears only for an incoming transfer that is still at
 * Invited.
 */
package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.libblip.event.TransferAcceptRequested
import net.selnelix.libblip.event.TransferCancellationRequested
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.shared.LocalCore
import net.selnelix.shared.Strings
import net.selnelix.shared.coreState
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.transferName

/**
 * Asks whether to cancel the running transfer whose id [presentedId] holds; null shows nothing. A
 * received transfer that still waits for this device's answer can be accepted here too.
 */
@Composable
fun TransferCancellationDialog(presentedId: MutableState<String?>) {
    val core = LocalCore.current
    // A null id means nothing is presented. Returning early composes no dialog.
    val transferId = presentedId.value ?: return
    // A transfer that has gone from the state closes the dialog.
    val transfer = LocalCore.coreState.transfers[transferId] ?: return
    // Tapping outside or pressing Back clears the id, which removes the dialog on the next
    // composition without dispatching anything.
    AlertDialog(
        onDismissRequest = { presentedId.value = null },
        buttons = {
            Column(
                modifier = Modifier.padding(end = 16.dp, bottom = 8.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.End,
            ) {
                // Only an incoming transfer still at Invited can be accepted. Any other direction
                // or status gets just Cancel Transfer and Go Back.
                if (transfer.direction == Transfer.Direction.Incoming && transfer.status == Transfer.Status.Invited) {
                    // The accept event is dispatched first, and then the id is cleared, closing
                    // the dialog.
                    TextButton(onClick = {
                        core.dispatch(TransferAcceptRequested(transferId))
                        presentedId.value = null
                    }, content = acceptTextLambda)
                }
                // Cancellation is a request sent to the core. The dialog closes at once and does
                // not wait for the transfer's status to change.
                TextButton(onClick = {
                    core.dispatch(TransferCancellationRequested(transferId))
                    presentedId.value = null
                }, content = cancelTransferTextLambda)
                // Go Back only closes the dialog and leaves the transfer as it is.
                TextButton(onClick = { presentedId.value = null }, content = goBackTextLambda)
            }
        },
        title = {
            platformTextColored(
                text = "Cancel ${Strings.transferName(transfer, true)}?",
                style = LocalAndroidTextStyles.current.display.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineBreak = LineBreak.Heading
                )
            )
        },
    )
}

/** Cached `@Composable RowScope.() -> Unit` for the "Cancel Transfer" button label. */
internal val cancelTransferTextLambda: @Composable RowScope.() -> Unit = {
            val textStyles = LocalAndroidTextStyles.current
            val colors = LocalAndroidColors.current
            platformTextColored(
                text = "Cancel Transfer",
                style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colors.destructive),
            )
        }

/** Cached `@Composable RowScope.() -> Unit` for the "Go Back" button label. */
internal val goBackTextLambda: @Composable RowScope.() -> Unit = {
            val textStyles = LocalAndroidTextStyles.current
            val colors = LocalAndroidColors.current
            platformTextColored(
                text = "Go Back",
                style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colors.primary),
            )
        }

/** Cached `@Composable RowScope.() -> Unit` for the "Accept" button label. */
internal val acceptTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val colors = LocalAndroidColors.current
                platformTextColored(
                    text = "Accept",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = colors.primary),
                )
            }
