package net.selnelix.android.ui.list

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.AndroidAvatarTheme
import net.selnelix.shared.Avatar
import net.selnelix.shared.LocalAvatarTheme

/**
 * Fixed row content for sending to your devices. The avatar needs LocalAvatarTheme to hold an
 * AndroidAvatarTheme, or the cast throws ClassCastException.
 */
object SendToYourDevicesListRowSingletons {
  // For lambdas that don't use arguments
  val avatar: @Composable() () -> Unit = {
    Avatar(
      Modifier.size(60.dp),
      (LocalAvatarTheme.current as AndroidAvatarTheme).currentAppearance(),
    ) { it.yourDevices }
  }
  val title: @Composable() () -> Unit = {
    ListRowText(
      title = "Send to your devices",
    )
  }
}
