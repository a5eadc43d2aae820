/*
 * Shows the signed-in user's profile settings: a titlebar with a back action, then a scrolling
 * column with the avatar editor, a name row that opens an edit dialog, a searchable-by-name toggle
 * and explanatory text. Every value shown is read from the core state, and each edit leaves the
 * screen only as an event passed to dispatch. The only local state is whether the dialog is open
 * and a toggle value that shows a change before the core confirms it.
 */
package net.selnelix.android.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.AndroidAvatarEditor
import net.selnelix.android.ui.components.TextFieldDialog
import net.selnelix.android.ui.controls.AndroidSwitch
import net.selnelix.android.ui.list.ListRow
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.libblip.Peer
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.event.SetUserAvatar
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.logger
import net.selnelix.shared.LocalCore
import net.selnelix.shared.paragraphs
import net.selnelix.shared.coreState

@Composable
fun SettingsProfileScreen() {
    val navController = LocalNavController.current
    val coreState = LocalCore.coreState
    // Edits are dispatched to the core, not written to user. The screen shows them once
    // coreState changes.
    val onUpdate = LocalCore.current.dispatch

    // The screen assumes a signed-in user; without one, logger.fatal is called with a message
    // instead of rendering. Because user is read again on each composition, the avatar, name
    // subtitle and email text pick up new values once a dispatched change reaches coreState.
    val user = coreState.currentUser ?: logger.fatal("missing auth user")

    // In the bottom column, background and the 48 dp top padding come before verticalScroll, so
    // they stay fixed while content scrolls. safeDrawingPadding and the 8 dp padding come after it
    // and scroll with the content.
    ScreenLockup(
        topContent = {
            TitlebarLockup(onBackClick = {
                navController.navigateUp()
            })
        },
        bottomContent = {
            Column(
                Modifier.fillMaxSize()
                    .background(LocalAndroidColors.current.background, RectangleShape)
                    .padding(top = 48.dp)
                    .verticalScroll(rememberScrollState())
                    .safeDrawingPadding()
                    .padding(8.dp)
            ) {
                // The user is wrapped as Peer.User for the shared header, and the avatar editor
                // fills its slot. The editor's callback value is turned into a string with
                // toString before it is sent as SetUserAvatar.
                SettingsPeerHeader(peer = Peer.User(user)) {
                    AndroidAvatarEditor(
                        Modifier.size(96.dp),
                        { onUpdate(SetUserAvatar(it.toString())) },
                        user
                    )
                }

                SettingsDivider()

                SettingsSection {
                    // The dialog starts closed. Plain remember keeps the flag across
                    // recompositions but not across a configuration change, which closes the
                    // dialog.
                    val showEditDialog = remember { mutableStateOf(false) }

                    ListRow(
                        onClick = { showEditDialog.value = true },
                        leading = { Icon(Icons.Outlined.Person, contentDescription = null) }
                    ) {
                        ListRowText(title = "Name", subtitle = user.name)

                        // The dialog is composed only while the flag is true, and both save and
                        // dismiss clear it. It opens with whatever user.name is at that moment.
                        if (showEditDialog.value) {
                            // A blank or whitespace-only name fails isSaveEnabled.
                            TextFieldDialog(
                                title = "Edit name",
                                initialValue = user.name,
                                isSaveEnabled = { !it.isBlank() },
                                onSaveRequest = {
                                    onUpdate(UpdateUser(name = it))
                                    showEditDialog.value = false
                                },
                                onDismissRequest = { showEditDialog.value = false },
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.Words,
                                    autoCorrectEnabled = false
                                )
                            )
                        }
                    }

                    // Keying on the core's value lets the toggle react before the core does, then
                    // resync. Example: the core holds false and a tap sets the local state to
                    // true. When the core later reports true, the key changes and a fresh state is
                    // built from it. If the core never changes, the local value stays true.
                    val searchableState = remember(user.searchableByName) {
                        mutableStateOf(user.searchableByName)
                    }

                    // The row click and the switch run the same logic: flip the local state, then
                    // dispatch the flipped value. Either one works as the toggle.
                    ListRow(
                        onClick = {
                            searchableState.value = !searchableState.value
                            onUpdate(UpdateUser(searchableByName = searchableState.value))
                        },
                        leading = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            ListRowText(
                                title = "Searchable by name",
                                subtitle = "Help people find you on Wisp"
                            )

                            // The weighted spacer takes the leftover width, which pushes the
                            // switch to the row's trailing edge.
                            Spacer(Modifier.weight(1f))

                            // The argument onCheckedChange receives is ignored, so the new value
                            // always comes from negating the current local state. The offset moves
                            // the drawn switch 6 dp toward the start without changing how the row
                            // measures it.
                            AndroidSwitch(
                                checked = searchableState.value,
                                onCheckedChange = {
                                    searchableState.value = !searchableState.value
                                    onUpdate(UpdateUser(searchableByName = searchableState.value))
                                },
                                modifier = Modifier.offset(x = -6.dp)
                            )
                        }
                    }
                }

                SettingsDivider()

                SettingsSection {
                    // trimIndent strips the shared indentation from the raw string. The email is
                    // interpolated into the text, so it follows the current user.email on each
                    // recomposition.
                    paragraphs(
                        Modifier.padding(start = 24.dp, end = 48.dp),
                        """
                Your avatar, name, and email help others to easily find you on Wisp.
                Other people can’t see your full email address until you’ve chosen to send or receive files with them.
                If you choose not to be searchable by name, people must enter your exact email address (${user.email}) to send you things.
            """.trimIndent(),
                        LocalAndroidTextStyles.current.defaultStyle.copy(
                            color = LocalAndroidColors.current.secondaryText,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal
                        ),
                        spacing = 10.sp
                    )
                }
            }
        }
    )
}
