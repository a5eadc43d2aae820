/*
 * Draws a static help page inside ScreenLockup: a titlebar whose back button pops the navigation
 * back stack, then a column of title, description, setup heading and setup note, separated by
 * fixed spacers. Each text style is copied from the theme's text styles with its size and weight
 * set here, and the note itself comes from HelpScreenSendToYourDevicesSingletons.
 */
package net.selnelix.android.ui.help

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.shared.Strings
import net.selnelix.shared.platformTextColored

/**
 * Static help page, the sibling of [HelpScreenSendToOtherPeople]: how sending to the user's own
 * devices works and what setting up another one gives.
 */
@Composable
public fun HelpScreenSendToYourDevices() {
  // This is read from LocalNavController, so the screen must be composed under NavigationRoot's
  // provider, or the local's default calls logger.fatal.
  val navController: NavHostController = LocalNavController.current
  ScreenLockup(
    topContent = { TitlebarLockup(onBackClick = { navController.popBackStack() }) },
  ) {
    // The paddings stack: 48dp on top, then 24dp on every side, then 32dp more at the end. The
    // content therefore sits 72dp from the top and 56dp from the end, with 24dp at the start and
    // bottom inside the navigation bar inset.
    Column(
      modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(top = 48.dp)
        .padding(24.dp).padding(end = 32.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      platformTextColored(
        text = Strings.Help.SendToYourDevices.title,
        style = LocalAndroidTextStyles.current.display.copy(
          fontSize = 32.sp,
          fontWeight = FontWeight.ExtraBold,
        ),
      )
      Spacer(modifier = Modifier.height(10.dp))
      platformTextColored(
        text = Strings.Help.SendToYourDevices.description,
        style = LocalAndroidTextStyles.current.defaultStyle.copy(
          color = LocalAndroidColors.current.text,
          fontSize = 18.sp,
          fontWeight = FontWeight.Medium,
        ),
      )
      Spacer(modifier = Modifier.height(24.dp))
      platformTextColored(
        text = Strings.Help.SendToYourDevices.setupHeading,
        style = LocalAndroidTextStyles.current.defaultStyle.copy(
          color = LocalAndroidColors.current.text,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
        ),
      )
      Spacer(modifier = Modifier.height(12.dp))
      // The note uses 16 sp Medium text, one size below the 18 sp description and heading above
      // it.
      HelpScreenSendToYourDevicesSingletons.setupNoteText()
    }
  }
}
