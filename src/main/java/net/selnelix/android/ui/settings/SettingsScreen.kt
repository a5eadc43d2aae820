/*
 * Builds the settings screen from the shared core state: the user's profile row, their devices,
 * notification and auto-accept controls, support links and a sign-out confirmation. Values are
 * read from LocalCore, and changes go back only as dispatched events (TransferSetAutoAccept,
 * RemoveDeviceThenLogout). The screen then redraws from the core's updated state rather than
 * keeping its own copy of the settings. Local UI state covers only whether the dropdown is open
 * and whether the dialog is shown, and row clicks navigate through LocalNavController.
 */
package net.selnelix.android.ui.settings

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AlternateEmail
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.DropdownMenuItems
import net.selnelix.android.ui.list.ListRow
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.android.ui.list.PeerListRow
import net.selnelix.android.ui.list.SendToYourDevicesListRow
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.NuancedPermissionState
import net.selnelix.android.ui.util.rememberNotificationPermissionState
import net.selnelix.libblip.Peer
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.event.RemoveDeviceThenLogout
import net.selnelix.libblip.event.TransferSetAutoAccept
import net.selnelix.libblip.frontend.Config
import net.selnelix.libblip.sortedCurrentDeviceFirst
import net.selnelix.libblip.toPeers
import net.selnelix.shared.LocalCore
import net.selnelix.shared.Strings
import net.selnelix.shared.coreState
import net.selnelix.shared.supportUrl
import okio.ByteString

@Composable
fun SettingsScreen() {
    val uriHandler = LocalUriHandler.current
    val navController = LocalNavController.current
    val sharedState = LocalCore.coreState
    val dispatch = LocalCore.current.dispatch
    // With no signed-in user the composable returns before drawing anything, so every section
    // below can assume currentUser is non-null.
    val currentUser = sharedState.currentUser ?: return
    val context = LocalContext.current

    ScreenLockup(
        topContent = {
            TitlebarLockup(
                modifier = Modifier.background(color = LocalAndroidColors.current.background),
                titleContent = { Text(text = "Settings") },
                onBackClick = { navController.navigateUp() }
            )
        }
    ) {
        // The order of modifiers matters here. The 60dp top padding sits outside verticalScroll
        // and stays fixed while the content scrolls. The system-bar, horizontal and bottom padding
        // come after verticalScroll, so they pad the scrolled content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = LocalAndroidColors.current.background)
                .padding(top = 60.dp)
                .verticalScroll(rememberScrollState())
                .systemBarsPadding()
                .padding(horizontal = 8.dp)
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SettingsSection {
                PeerListRow(
                    peer = Peer.User(currentUser),
                    onClick = { navController.navigate(Screens.SettingsProfile.route) }
                )
            }

            SettingsDivider()

            SettingsSection(title = "Your devices") {
                // Devices are ordered by sortedCurrentDeviceFirst and then turned into Peer values
                // tied to the user's id. Each row's identity therefore comes from the user id plus
                // its device id.
                val devices = currentUser.devices.values.toList().sortedCurrentDeviceFirst()
                val devicePeers = devices.toPeers(currentUser.id)

                for (peer in devicePeers) {
                    // The device route is built by joining strings rather than from Screens. If
                    // the device path pattern changes, this literal must change with it.
                    PeerListRow(
                        peer = peer,
                        showDeviceName = true,
                        onClick = { navController.navigate("settings/device/" + peer.id.deviceId) }
                    )
                }

                SendToYourDevicesListRow()
            }

            SettingsDivider()

            SettingsSection {
                // The granted flag drives both the click behaviour and the subtitle. The app can
                // request the permission but not revoke it, so tapping while granted only shows a
                // toast pointing to system settings.
                val notificationState = rememberNotificationPermissionState()
                ListRow(
                    leading = { NotificationsIcon() },
                    onClick = {
                        if (notificationState.granted) {
                            Toast.makeText(context, "Notifications can be disabled in system settings", Toast.LENGTH_SHORT).show()
                        } else {
                            NuancedPermissionState.requestPermission(notificationState)
                        }
                    }
                ) {
                    ListRowText(
                        title = "Notifications",
                        subtitle = if (notificationState.granted) "On" else "Tap to turn on"
                    )
                }

                // Keys are the Boolean values sent to the core, and values are the labels shown.
                // For example, choosing "Never" dispatches false.
                val options = mapOf(
                    false to "Never",
                    true to "From my devices"
                )
                // Plain remember is used here, so an open dropdown closes on recreation such as
                // rotation. The sign-out dialog below uses rememberSaveable and survives it.
                var expanded by remember { mutableStateOf(false) }
                ListRow(
                    leading = { VerifiedIcon() },
                    onClick = { expanded = !expanded }
                ) {
                    Box {
                        // When the core has no config yet, a fallback Config keeps the row
                        // drawable instead of failing. Example: autoAcceptDisabled = true gives
                        // key false, so the row reads "Never"; false gives key true, so it reads
                        // "From my devices".
                        val config = sharedState.config ?: Config(false, false, "", ByteString.EMPTY)
                        // The stored flag is the inverse of the selected auto-accept option.
                        ListRowText(
                            title = "Auto-accept",
                            subtitle = options[!config.autoAcceptDisabled]
                        )
                        // The menu is anchored inside the Box, so it opens next to the auto-accept
                        // row.
                        DropdownMenu(
                            expanded = expanded,
                            onDismissRequest = { expanded = false },
                        ) {
                            // onSelect receives the chosen Boolean key. The subtitle is not set
                            // locally; it changes only when the core publishes a new config after
                            // handling the event.
                            DropdownMenuItems(
                                options = options,
                                onSelect = {
                                    dispatch(TransferSetAutoAccept(it, ByteString.EMPTY))
                                    expanded = false
                                }
                            )
                        }
                    }
                }
            }

            SettingsDivider()

            SettingsSection(title = "Support") {
                // The email URL comes from a function call, while the Discord and Twitter URLs
                // below are read directly as properties of Strings.
                val supportUrl = Strings.supportUrl()
                ListRow(
                    leading = { EmailIcon() },
                    onClick = { uriHandler.openUri(supportUrl) }
                ) {
                    ListRowText(
                        title = "Email",
                        subtitle = null
                    )
                }

                ListRow(
                    leading = { DiscordIcon() },
                    onClick = { uriHandler.openUri(Strings.discordUrl) }
                ) {
                    ListRowText(
                        title = "Discord",
                        subtitle = null
                    )
                }

                ListRow(
                    leading = { TwitterIcon() },
                    onClick = { uriHandler.openUri(Strings.twitterUrl) }
                ) {
                    ListRowText(
                        title = "Twitter",
                        subtitle = null
                    )
                }
            }

            SettingsDivider()

            SettingsSection {
                // Saved across recreation, so a confirmation already on screen reappears after
                // rotation.
                var showLogoutDialog by rememberSaveable { mutableStateOf(false) }
                ListRow(
                    onClick = { showLogoutDialog = true }
                ) {
                    ListRowText(
                        title = "Sign out",
                        titleColor = Color.Red,
                    )
                    if (showLogoutDialog) {
                        // Confirming dispatches the logout event without clearing
                        // showLogoutDialog. The dialog therefore stays up until the composition
                        // changes, for example when currentUser becomes null and the screen
                        // returns early.
                        AlertDialog(
                            onDismissRequest = { showLogoutDialog = false },
                            confirmButton = {
                                Button(onClick = {
                                    dispatch(RemoveDeviceThenLogout(ByteString.EMPTY))
                                }) {
                                    // Button labels and dialog texts are wrapped in small
                                    // composables defined at the end of this file.
                                    SignOutText()
                                }},
                            dismissButton = {
                                Button(onClick = { showLogoutDialog = false }) {
                                    CancelText()
                                }},
                            title = { LogoutConfirmation() },
                            text = { SignOutWarning()}
                        )
                    }
                }
            }
        }
    }
}

/**
 * Each icon helper passes one rounded Material icon to SettingsIcon so the leading icons share one
 * style. The Discord and Twitter rows use the generic Forum and AlternateEmail glyphs.
 */
@Composable
private fun NotificationsIcon() = SettingsIcon(Icons.Rounded.Notifications)

@Composable
private fun VerifiedIcon() = SettingsIcon(Icons.Rounded.Verified)

@Composable
private fun EmailIcon() = SettingsIcon(Icons.Rounded.Email)

@Composable
private fun DiscordIcon() = SettingsIcon(Icons.Rounded.Forum)

@Composable
private fun TwitterIcon() = SettingsIcon(Icons.Rounded.AlternateEmail)

/**
 * Label for the dialog's confirm button, which triggers RemoveDeviceThenLogout.
 */
@Composable
private fun SignOutText() = Text("Sign out")

/**
 * Label for the dismiss button, which only hides the dialog and dispatches nothing.
 */
@Composable
private fun CancelText() = Text("Cancel")

/**
 * Dialog title, which makes clear that sign-out applies to this device only.
 */
@Composable
private fun LogoutConfirmation() = Text("Sign out of this device?")

/**
 * Tells the user that confirming removes this device from the account, matching the
 * RemoveDeviceThenLogout event.
 */
@Composable
private fun SignOutWarning() =
    Text("This device will be removed from your account. Sign in again to send and receive items on it.")
