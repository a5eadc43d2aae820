/*
 * Asks for confirmation before removing one transfer. It shows while a MutableState holds an id
 * whose transfer is still in the core state. Delete sends TransferRemoveRequested to the core,
 * clears the id and shows a short toast naming the transfer. Cancel, Back or a tap outside only
 * clear the id.
 */
package net.selnelix.android.ui.home

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.shared.LocalCore
import net.selnelix.shared.Strings
import net.selnelix.shared.coreState
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.transferName

/**
 * presentedId is shared with the caller, and writing null to it is the only way this dialog
 * closes.
 */
@Composable
fun TransferRemovalDialog(presentedId: MutableState<String?>) {
    val core = LocalCore.current
    val uiState = LocalCore.coreState
    val context = LocalContext.current
    // Nothing to show unless a transfer is selected and still known
    val transferId = presentedId.value ?: return
    // The transfer must still exist in the core state. Once it is gone, the dialog composes
    // nothing, even if the id stays set.
    val transfer = uiState.transfers[transferId] ?: return
    // The name is computed once here, so the title and the toast use the same text, and the toast
    // still has it after the transfer is removed.
    val transferName = Strings.transferName(transfer, true)

    // Keyed on the state object, so the same lambda is reused across recompositions and serves
    // both onDismissRequest and the Cancel button.
    val dismissDialog = remember(presentedId) {
        {
            presentedId.value = null
        }
    }
    AlertDialog(
        onDismissRequest = dismissDialog,
        buttons = {
            Column(modifier = Modifier.padding(end = 16.dp, bottom = 8.dp).fillMaxWidth(),
                    horizontalAlignment = Alignment.End) {
                // The remove event is dispatched before the dialog closes. The toast uses the name
                // captured above and is shown without waiting for the core to act.
                Button(onClick = {
                    core.dispatch(TransferRemoveRequested(transferId, true))
                    presentedId.value = null
                    Toast.makeText(context, "$transferName deleted", Toast.LENGTH_SHORT).show()
                }) {
                    platformTextColored(text = "Delete")
                }
                // Cancel shares dismissDialog with onDismissRequest, so both close the dialog
                // without dispatching anything.
                Button(onClick = dismissDialog) {
                    platformTextColored(text = "Cancel")
                }
            }
        },
        title = {
            platformTextColored(
                text = "Delete ${transferName}?",
                style = LocalAndroidTextStyles.current.display.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        lineBreak = LineBreak.Heading
                )
            )
        },
        text = {
            platformTextColored(text = "This cannot be undone.")
        }
    )
}

/** Cached `@Composable RowScope.() -> Unit` for the "Delete" button label. */
internal val deleteTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val colors = LocalAndroidColors.current
                platformTextColored(
                    text = "Delete",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, color = colors.destructive),
                )
            }

/** Cached `@Composable RowScope.() -> Unit` for the "Cancel" button label. */
internal val cancelTextLambda: @Composable RowScope.() -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                val colors = LocalAndroidColors.current
                platformTextColored(
                    text = "Cancel",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp, color = colors.primary),
                )
            }

/** Cached `@Composable () -> Unit` for the storage deletion warning text. */
internal val storageDeletionWarningTextLambda: @Composable () -> Unit = {
                val textStyles = LocalAndroidTextStyles.current
                platformTextColored(
                    text = "The content will be deleted from your device's storage.",
                    style = textStyles.defaultStyle.copy(fontSize = 16.sp),
                )
            }
