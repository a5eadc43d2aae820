/*
 * Builds a help screen inside ScreenLockup, whose title bar pops the navigation back stack when
 * back is tapped. The body is a column with a title, a description, a search hint, an invite note
 * with a tappable link, and a thanks line pushed to the bottom. The clipboard manager and context
 * are read once per composition and captured by the link's click handler. That handler copies the
 * tapped text and shows a toast only on older Android versions.
 */
package net.selnelix.android.ui.help

import android.content.Context
import android.os.Build
import android.widget.Toast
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
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.shared.LinkableText
import net.selnelix.shared.SimpleLinkTextButton
import net.selnelix.shared.Strings
import net.selnelix.shared.platformTextColored

@Composable
public fun HelpScreenSendToOtherPeople() {
  // CompositionLocal values can only be read in composable scope, so these are read here; the
  // non-composable onClick lambda below then captures them.
  val navController: NavHostController = LocalNavController.current
  val clipboard: ClipboardManager = LocalClipboardManager.current
  val context: Context = LocalContext.current
  ScreenLockup(
    topContent = { TitlebarLockup(onBackClick = { navController.popBackStack() }) },
  ) {
    // The outer column insets content above the navigation bar and starts it 48dp down, leaving
    // room for the title bar content.
    Column(
      modifier = Modifier.fillMaxSize().navigationBarsPadding().padding(top = 48.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The two chained paddings add up, so the end inset is 24 + 32 = 56dp, while the other sides
      // get 24dp.
      Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).padding(end = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        platformTextColored(
          text = Strings.Help.SendToOtherPeople.title,
          style = LocalAndroidTextStyles.current.display.copy(
            fontSize = 32.sp,
            fontWeight = FontWeight.ExtraBold,
          ),
        )
        Spacer(modifier = Modifier.height(10.dp))
        platformTextColored(
          text = Strings.Help.SendToOtherPeople.description,
          style = LocalAndroidTextStyles.current.defaultStyle.copy(
            color = LocalAndroidColors.current.text,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
          ),
        )
        Spacer(modifier = Modifier.height(12.dp))
        platformTextColored(
          text = Strings.Help.SendToOtherPeople.searchHint,
          style = LocalAndroidTextStyles.current.defaultStyle.copy(
            color = LocalAndroidColors.current.text,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
          ),
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The link's onClick receives the tapped link text as `it`, and that string is copied to
        // the clipboard verbatim.
        LinkableText(
          text = Strings.Help.SendToOtherPeople.inviteNote,
          style = LocalAndroidTextStyles.current.defaultStyle.copy(
            color = LocalAndroidColors.current.text,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
          ),
          link = SimpleLinkTextButton(
            color = LocalAndroidColors.current.link,
            onClick = {
              clipboard.setText(annotatedString = AnnotatedString(text = it))
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(context, "Copied $it to clipboard", Toast.LENGTH_SHORT).show()
              }
            },
          ),
        )
        // The weighted spacer takes all leftover height, which pins the thanks line to the bottom;
        // this works only because the enclosing column fills the maximum size.
        Spacer(modifier = Modifier.weight(1f, fill = true))
        // The U+FE0E variation selector asks for text presentation, so the heart is drawn in the
        // text color rather than as a colored emoji.
        platformTextColored(
          text = "Thanks for spreading the word! ❤\uFE0E",
          style = LocalAndroidTextStyles.current.defaultStyle.copy(color = LocalAndroidColors.current.textSecondary),
        )
      }
    }
  }
}
