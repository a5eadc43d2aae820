/*
 * Shows a fixed row with a shared avatar and a localized title. Tapping it opens the help screen
 * about sending to your own devices.
 */
package net.selnelix.android.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import net.selnelix.android.R
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.shared.Avatar

@Composable
fun SendToYourDevicesListRow(modifier: Modifier = Modifier) {
    val navController = LocalNavController.current
    ListRow(
        modifier = modifier,
        leading = SendToYourDevicesListRowSingletons.avatar,
        onClick = { navController.navigate(Screens.Help.SendToYourDevices.route) },
    ) {
        // The subtitle is a fixed example device-name string from resources, not the name of any
        // real device.
        ListRowText(
            title = stringResource(R.string.list__send_to_devices__text),
            subtitle = stringResource(R.string.list__example_device_name)
        )

    }
}
