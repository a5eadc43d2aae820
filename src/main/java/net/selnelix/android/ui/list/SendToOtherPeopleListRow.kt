/*
 * Shows a fixed row with a shared avatar and localized text. Tapping it opens the help screen
 * about sending to other people.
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
fun SendToOtherPeopleListRow(modifier: Modifier = Modifier) {
    // This is read here during composition because a composition local can't be read inside the
    // non-composable click lambda.
    val navController = LocalNavController.current
    ListRow(
        modifier = modifier,
        leading = SendToOtherPeopleListRowSingletons.avatar,
        onClick = { navController.navigate(Screens.Help.SendToOtherPeople.route) },
    ) {
        ListRowText(title = stringResource(R.string.list__send_to_other__text))
    }
}
