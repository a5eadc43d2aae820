/*
 * Checks that each of the four help list rows navigates to its help screen and that Back returns.
 * The rows and the four help destinations sit in one NavHost. Its controller is also given through
 * LocalNavController, and the rows navigate with that same controller. LocalCore is given
 * App.core().
 */
package net.selnelix.android.ui.help

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import net.selnelix.android.App
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.list.AddDeviceListRow
import net.selnelix.android.ui.list.InvitePersonListRow
import net.selnelix.android.ui.list.SendToOtherPeopleListRow
import net.selnelix.android.ui.list.SendToYourDevicesListRow
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.SystemBarsPaddingWorkaround
import net.selnelix.shared.LocalCore
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The help rows and their screens under one NavHost, with the routes the rows navigate to. */
@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {
  @get:Rule
  val rule = createComposeRule()

  @Test
  fun eachHelpScreenOpensFromItsRowAndBackReturns() {
    rule.setContent {
      val navController = rememberNavController()
      // The rows take the nav controller from LocalNavController. It must be this NavHost's own
      // controller for their navigation to land in this graph.
      CompositionLocalProvider(LocalCore provides App.core(), LocalNavController provides navController) {
        AndroidTheme {
          SystemBarsPaddingWorkaround {
            // "rows" is a start route local to this test; the help routes come from Screens.Help.
            NavHost(navController, startDestination = "rows") {
              composable("rows") {
                Column {
                  SendToYourDevicesListRow()
                  SendToOtherPeopleListRow()
                  AddDeviceListRow()
                  InvitePersonListRow()
                }
              }
              composable(Screens.Help.SendToYourDevices.route) { HelpScreenSendToYourDevices() }
              composable(Screens.Help.SendToOtherPeople.route) { HelpScreenSendToOtherPeople() }
              composable(Screens.Help.AddDevice.route) { HelpAddDeviceScreen() }
              composable(Screens.Help.ShareApp.route) { HelpShareAppScreen() }
            }
          }
        }
      }
    }

    // Each pair is a row label and the title expected on the screen it opens. They run in order,
    // each starting back at the rows.
    listOf(
      "Send to your devices" to "How to send to your other devices",
      "Send to other people" to "How to send to other people",
      "Add device" to "Set up Wisp on another device",
      "Invite someone" to "Tell someone about Wisp",
    ).forEach { (row, title) ->
      rule.onNodeWithText(row).performClick()
      rule.onNodeWithText(title).assertExists()
      // Back must pop to the rows, or the next row's click would find no node.
      rule.onNodeWithContentDescription("Back").performClick()
      rule.onNodeWithText(row).assertExists()
    }
  }
}
