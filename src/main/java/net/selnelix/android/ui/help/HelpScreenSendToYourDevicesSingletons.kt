/*
 * Holds the setup note's rendering as a composable lambda in an object, so callers can pass it
 * around or invoke it as a ready-made slot.
 */
package net.selnelix.android.ui.help

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.Strings
import net.selnelix.shared.platformTextColored

object HelpScreenSendToYourDevicesSingletons {
  /**
   * The lambda reads theme locals when it runs, so it must be invoked from composable scope.
   */
  public val setupNoteText: @Composable () -> Unit = {
    platformTextColored(
      text = Strings.Help.SendToYourDevices.setupNote,
      style = LocalAndroidTextStyles.current.defaultStyle.copy(
        color = LocalAndroidColors.current.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
      ),
    )
  }
}
