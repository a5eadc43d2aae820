/*
 * Builds a scrolling help page that walks the signed-in user through installing the app on another
 * device in three numbered steps. HelpAddDeviceScreen reads the navigation controller, clipboard,
 * context and current user from composition locals, then lays out a heading, a divider and the
 * steps. Each step goes through HelpInstruction, which pairs a numbered accent badge with
 * arbitrary content. The first two steps render tappable text whose link action is the shared
 * copyToClipboard lambda, so tapping a link copies its target instead of opening it.
 */
package net.selnelix.android.ui.help

import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.Divider
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.libblip.User
import net.selnelix.libblip.currentUser
import net.selnelix.shared.LinkableText
import net.selnelix.shared.LocalCore
import net.selnelix.shared.SimpleLinkTextButton
import net.selnelix.shared.Strings
import net.selnelix.shared.coreState
import net.selnelix.shared.platformTextColored

@Composable
fun HelpAddDeviceScreen() {
    val navController = LocalNavController.current
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current
    // The user comes from the shared core state and may be null, so email is nullable; with no
    // user, Kotlin string interpolation in step two writes the word null into both the label and
    // the link target.
    val user: User? = LocalCore.coreState.currentUser
    val email = user?.email

    // Copies the clicked link target to the clipboard; older Android versions also get a toast
    val copyToClipboard: (String) -> Unit = {
        clipboardManager.setText(AnnotatedString(it))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // From API 33 (TIRAMISU) the system shows its own clipboard confirmation, so the toast
            // only fills that gap on older versions and would otherwise duplicate it.
            Toast.makeText(context, "Copied $it to clipboard", Toast.LENGTH_SHORT).show()
        }
    }

    // The title bar's back action pops the navigation back stack, returning to whichever screen
    // opened this help page.
    ScreenLockup(
            topContent = {
                TitlebarLockup(onBackClick = { navController.popBackStack() })
            }
    ) {
        // navigationBarsPadding and the 60dp top inset are applied before verticalScroll, so they
        // pad the scroll viewport itself rather than scrolling away with the content; the whole
        // page scrolls when taller than the screen.
        Column(
                modifier =
                        Modifier.navigationBarsPadding()
                                .padding(top = 60.dp)
                                .verticalScroll(rememberScrollState())
        ) {
            // Chaining the two paddings gives 24dp on the start, top and bottom but 40dp on the
            // end, keeping long heading text off the right edge.
            Column(
                    Modifier.padding(24.dp).padding(end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {
                platformTextColored(
                        "Set up Wisp on another device",
                        style =
                                LocalAndroidTextStyles.current.display.copy(
                                        fontSize = 32.sp,
                                        fontWeight = FontWeight.Bold,
                                )
                )
                Spacer(Modifier.height(6.dp))
                platformTextColored(
                        "Get Wisp for your Mac, PC or iPhone to transfer files and full quality photos!",
                        style =
                                LocalAndroidTextStyles.current.defaultStyle.copy(
                                        fontSize = 18.sp,
                                        color = LocalAndroidColors.current.textSecondary,
                                        fontWeight = FontWeight.Normal
                                )
                )
            }
            // 8dp spacers on both sides keep the divider evenly separated from the heading block
            // and the steps.
            Spacer(Modifier.height(8.dp))
            Divider()
            Spacer(Modifier.height(8.dp))

            Column(
                    Modifier.padding(24.dp).padding(end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {
                // The badge label is a plain string, so the numbering is fixed by these literals
                // rather than computed from position.
                HelpInstruction(text = "1") {
                    val downloadUrl = Strings.downloadUrl
                    val displayUrl =
                            Uri.parse(downloadUrl).toString().removePrefix("http://").removePrefix("https://")
                    // offset shifts the drawn text up 5dp without changing the space it occupies
                    // in the row, so neighbouring layout is unaffected.
                    LinkableText(
                            modifier = Modifier.offset(y = (-5).dp),
                            text = "Go to [$displayUrl]($downloadUrl) on your other device and download the app",
                            style =
                                    LocalAndroidTextStyles.current.defaultStyle.copy(
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Normal
                                    ),
                            link =
                                    SimpleLinkTextButton(
                                            LocalAndroidColors.current.accent,
                                            copyToClipboard
                                    )
                    )
                }
                Spacer(Modifier.height(24.dp))

                // Uses the same copyToClipboard action as step one, so on older Android versions
                // the toast names the copied address.
                HelpInstruction(text = "2") {
                    // The link target is the address itself, so tapping it copies the email
                    // through copyToClipboard.
                    LinkableText(
                            text =
                                    "Sign in on the other device with your email: [${email}](${email})",
                            style =
                                    LocalAndroidTextStyles.current.defaultStyle.copy(
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Normal
                                    ),
                            link =
                                    SimpleLinkTextButton(
                                            LocalAndroidColors.current.accent,
                                            copyToClipboard
                                    )
                    )
                }
                Spacer(Modifier.height(26.dp))

                HelpInstruction(text = "3") {
                    // Plain text with no link, since this step has nothing to copy.
                    platformTextColored(
                            "Open Settings and choose “Other devices”",
                            style =
                                    LocalAndroidTextStyles.current.defaultStyle.copy(
                                            fontSize = 16.sp,
                                            fontWeight = FontWeight.Normal
                                    )
                    )
                }
            }
        }
    }
}

/**
 * Lays out one numbered step as a row: a 40dp accent-coloured circle showing text in the onAccent
 * colour, then the caller's content 20dp to its right, with both vertically centred. modifier
 * applies only to the outer row, and text is meant to be short enough to fit inside the badge.
 */
@Composable
fun HelpInstruction(
        modifier: Modifier = Modifier,
        text: String,
        content: @Composable () -> Unit,
) {
    Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {

        // clip comes before background so the accent fill is drawn inside the circle; reversing
        // them would paint a square behind the clipped area. The 2dp offset nudges the badge down
        // visually without affecting row measurement.
        Box(
                modifier =
                        Modifier.offset(y = 2.dp)
                                .clip(CircleShape)
                                .size(40.dp)
                                .background(LocalAndroidColors.current.accent),
                contentAlignment = Alignment.Center
        ) {
            platformTextColored(
                    text,
                    style =
                            LocalAndroidTextStyles.current.defaultStyle.copy(
                                    color = LocalAndroidColors.current.onAccent,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium
                            ),
            )
        }

        // Wrapping content in a Box anchors it top-start, so differently sized step content lines
        // up consistently beside the badge.
        Box(contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
