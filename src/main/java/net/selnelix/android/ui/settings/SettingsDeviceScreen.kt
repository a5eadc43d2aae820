/*
 * Shows the settings screen for one device of the signed-in user, found by id in the shared core
 * state. The user and device are read again on each recomposition, so changes in the core show up
 * here directly. Changes leave the screen only as events sent through the core's dispatch
 * function. Renaming opens a text dialog that sends UpdateDevice, and removal asks for
 * confirmation before sending RemoveDevice. If the device is missing from the user's device map,
 * the screen navigates up instead of drawing anything.
 */
package net.selnelix.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.AlertDialog
import net.selnelix.android.ui.components.TextFieldDialog
import net.selnelix.android.ui.list.ListRow
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.libblip.Peer
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.displayName
import net.selnelix.libblip.label
import net.selnelix.libblip.logger
import net.selnelix.libblip.event.RemoveDevice
import net.selnelix.libblip.event.UpdateDevice
import net.selnelix.shared.LocalCore
import net.selnelix.shared.Strings
import net.selnelix.shared.coreState
import okio.ByteString

@Composable
fun SettingsDeviceScreen(deviceId: String) {
    val navCtrl = LocalNavController.current
    val coreState = LocalCore.coreState
    val onEvent = LocalCore.current.dispatch
    // With no signed-in user the elvis branch calls logger.fatal, so everything below can treat
    // user as non-null.
    val user = coreState.currentUser ?: logger.fatal("missing auth user")
    val device = user.devices[deviceId]
    if (device == null) {
        // The device is gone (e.g. removed), so leave this screen, once however often it recomposes.
        LaunchedEffect(Unit) { navCtrl.navigateUp() }
        // Returning right after the effect keeps the rest of the UI from reading a null device,
        // and the effect still runs because it was composed in this pass.
        return
    }
    ScreenLockup (
        topContent = {
            TitlebarLockup(onBackClick = { navCtrl.navigateUp() })
        },
        bottomContent = {
            Column (
                modifier = Modifier
                    .fillMaxSize()
                    .background(LocalAndroidColors.current.background, RectangleShape)
                    .padding(top = 48.dp)
                    .verticalScroll(rememberScrollState())
                    .safeDrawingPadding()
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header gets the device wrapped as a Peer together with the owning user's id.
                SettingsPeerHeader(peer = Peer.Device(device, user.id))

                Divider()

                SettingsSection {
                    // This state lives in the section's composition and decides whether the rename
                    // dialog is shown. Clicking the row sets it, and both save and dismiss clear
                    // it.
                    var isEditing by remember { mutableStateOf(false) }
                    ListRow(
                        leading = editIcon,
                        onClick = {
                            isEditing = true
                        }
                    ) {
                        ListRowText(
                            title = "Name",
                            subtitle = device.name,
                        )
                        // The dialog is composed inside the row's content only while editing, so
                        // it disappears as soon as the flag is cleared.
                        if (isEditing) {
                            val type = device.kind.label()
                            // Save is enabled only when the text has a non-whitespace character,
                            // so a rename to "   " is blocked. Otherwise the typed name goes into
                            // UpdateDevice with null and an empty ByteString as its other two
                            // values, and the dialog closes.
                            TextFieldDialog(
                                title = "Rename your $type",
                                initialValue = device.name,
                                isSaveEnabled = { text ->
                                    text.isNotBlank()
                                },
                                onSaveRequest = { name ->
                                    onEvent(
                                        UpdateDevice(deviceId, name, null, ByteString.EMPTY)
                                    )
                                    isEditing = false
                                },
                                onDismissRequest = {
                                    isEditing = false
                                },
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.Words,
                                    autoCorrectEnabled = true,
                                ),
                            )
                        }
                    }

                    // This state is remembered before the isCurrent check, so the remember call
                    // runs in the same place whether or not the removal row is shown.
                    var isConfirming by remember { mutableStateOf(false) }
                    // The removal row is left out entirely when device.isCurrent is true, so that
                    // device can only be renamed here.
                    if (!device.isCurrent) {
                        ListRow(
                            leading = deleteForeverIcon,
                            onClick = {
                                isConfirming = true
                            }
                        ) {
                            ListRowText(
                                title = "Remove device",
                                titleColor = LocalAndroidColors.current.destructive,
                            )
                            if (isConfirming) {
                                // The title uses displayName() rather than the raw name field,
                                // while the message text comes from the shared Strings table.
                                AlertDialog(
                                    title = "Remove ${device.displayName()}?",
                                    message = Strings.CommonDialogs.RemoveDeviceConfirmation.message,
                                    highlighted = false,
                                    confirmAction = Pair("Remove", {
                                        // Confirming only sends RemoveDevice and leaves
                                        // isConfirming as it is. If the core then drops the device
                                        // from user.devices, the null check at the top navigates
                                        // away from the screen.
                                        onEvent(
                                            RemoveDevice(deviceId)
                                        )
                                    }),
                                    dismissAction = Pair("Cancel", {
                                        // Cancel clears the flag, which removes the dialog on the
                                        // next recomposition.
                                        isConfirming = false
                                    }),
                                )
                            }
                        }
                    }
                }

                Divider()

                SettingsSection {
                    ListRow(
                        leading = devicesIcon,
                    ) {}
                }
            }
        },
    )
}

/**
 * These icon lambdas are held at top level, so each ListRow gets the same lambda instance on every
 * recomposition rather than a new one.
 */
private val editIcon: @Composable () -> Unit = { SettingsIcon(Icons.Rounded.Edit) }

/**
 * The icon uses the destructive color, matching the title color of the "Remove device" row.
 */
private val deleteForeverIcon: @Composable () -> Unit = {
    SettingsIcon(Icons.Rounded.DeleteForever, color = LocalAndroidColors.current.destructive)
}

private val devicesIcon: @Composable () -> Unit = { SettingsIcon(Icons.Rounded.Devices) }
