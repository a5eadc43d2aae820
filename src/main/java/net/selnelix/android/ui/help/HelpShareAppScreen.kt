/*
 * Renders a help screen that asks the user to share the app's download link. A fixed title bar
 * sits on top, and its back button pops the navigation stack. Below it, a scrolling body shows a
 * heading and explanation, then a card with the app icon and the link as selectable text. Three
 * rows follow: one copies the link to the clipboard, one opens an email composer and one opens the
 * system share sheet. The navigation controller, clipboard manager and context are read once at
 * the top and captured by the click lambdas, which run later, outside composition.
 */
package net.selnelix.android.ui.help

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.R
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.Divider
import net.selnelix.android.ui.list.ListRow
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.util.rememberAppIcon
import net.selnelix.shared.Strings
import net.selnelix.shared.platformTextColored

@Composable
fun HelpShareAppScreen() {
    // CompositionLocal values can only be read during composition, so they are captured here; the
    // onClick lambdas below run later and could not call .current themselves.
    val navController = LocalNavController.current
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    // The body's modifiers apply navigation-bar padding and the 60dp top gap before
    // verticalScroll, so that inset and gap stay fixed outside the scrolling area while the
    // content moves inside it.
    ScreenLockup(
        topContent = {
            TitlebarLockup(onBackClick = { navController.popBackStack() })
        },
        bottomContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(top = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // The two padding calls add up: 24dp on the top, start and bottom, but 24 + 16 =
                // 40dp on the end, which keeps the long heading text away from the right edge.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .padding(24.dp)
                        .padding(end = 16.dp)
                ) {
                    // copy() keeps every other attribute of the theme's display style and
                    // overrides only the size and weight.
                    platformTextColored(
                        text = "Tell someone about Wisp",
                        style = LocalAndroidTextStyles.current.display.copy(
                            fontSize = 32.sp,
                            fontWeight = FontWeight.W800
                        ),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // Secondary text color sets the explanation apart from the heading above it.
                    platformTextColored(
                        text = "When they've downloaded the Wisp app, you'll be able transfer files and photos with them\u2014at full quality!",
                        style = LocalAndroidTextStyles.current.defaultStyle.copy(
                            fontSize = 18.sp,
                            color = LocalAndroidColors.current.textSecondary,
                            fontWeight = FontWeight.W500
                        ),
                    )
                }
                // The 8dp spacers on both sides of the divider give 16dp of space between the
                // sections.
                Spacer(modifier = Modifier.height(8.dp))
                Divider()
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
                ) {
                    // This inner column has no modifier of its own, so the card and the rows take
                    // their insets only from the 24dp horizontal and 16dp vertical padding of the
                    // parent.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Modifier order matters here: clip comes before background, so the fill
                        // is drawn with rounded corners. fillMaxWidth comes before padding, so the
                        // 20dp inset falls inside the full-width card.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .background(LocalAndroidColors.current.neutralDeep)
                                .fillMaxWidth()
                                .padding(20.dp)
                        ) {
                            // A null contentDescription marks the icon as decorative for
                            // accessibility services.
                            Image(painter = rememberAppIcon(), contentDescription = null, modifier = Modifier.size(44.dp))
                            Spacer(Modifier.width(22.dp))
                            // SelectionContainer lets the user long-press and select the displayed
                            // link text by hand.
                            SelectionContainer {
                                platformTextColored(
                                    text = Strings.downloadUrl.removePrefix("https://"),
                                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                                        color = LocalAndroidColors.current.semanticBlend,
                                        fontStyle = FontStyle.Italic
                                    )
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        // The copy row puts the full URL, scheme included, on the clipboard. This
                        // code shows no confirmation afterwards.
                        ListRow(
                            leading = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.saved_24px), contentDescription = null)
                            },
                            onClick = {
                                clipboardManager.setText(AnnotatedString(Strings.downloadUrl))
                            },
                            content = {
                                ListRowText(title = Strings.copyLinkRow.text)
                            },
                        )
                        // The email row wraps its intent in createChooser with a null title, so
                        // the system picker appears each time instead of going straight to a
                        // default app.
                        ListRow(
                            leading = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.mail_24px), contentDescription = null)
                            },
                            onClick = {
                                val mailIntent = Intent().apply {
                                    // ACTION_SENDTO with a bare "mailto:" URI limits the picker to
                                    // apps that handle mail addresses, while leaving the recipient
                                    // empty.
                                    action = Intent.ACTION_SENDTO
                                    data = Uri.parse("mailto:")
                                    // Subject and body extras fill in the draft; the body puts the
                                    // full download URL between line breaks.
                                    putExtra(Intent.EXTRA_SUBJECT, "Check out the Wisp app")
                                    putExtra(Intent.EXTRA_TEXT,
                                        "Hey, check out the Wisp app.\n\nIt lets you send photos and videos at full quality: ${Strings.downloadUrl}\n\n")
                                }
                                context.startActivity(Intent.createChooser(mailIntent, null))
                            },
                            content = {
                                ListRowText(title = Strings.email)
                            },
                        )
                        ListRow(
                            leading = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.more_horiz_24px), contentDescription = null)
                            },
                            onClick = {
                                val shareIntent = Intent().apply {
                                    // ACTION_SEND carries no data URI, so apps are matched by the
                                    // "text/plain" type set below. This opens the share to any app
                                    // that accepts plain text.
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_TEXT, "Download the Wisp app. It lets you send photos and videos at full quality: ${Strings.downloadUrl}")
                                    type = "text/plain"
                                }
                                context.startActivity(Intent.createChooser(shareIntent, null))
                            },
                            content = {
                                ListRowText(title = "More Options")
                            },
                        )
                    }
                }
                // The same 8dp–divider–8dp pattern separates the actions from the closing note.
                Spacer(modifier = Modifier.height(8.dp))
                Divider()
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp)
                ) {
                    // The thank-you line uses the same secondary color as the explanation and
                    // stays at the theme's default text size.
                    platformTextColored(
                        text = "Thanks for spreading the word! \u2764\uFE0E",
                        style = LocalAndroidTextStyles.current.defaultStyle.copy(
                            color = LocalAndroidColors.current.textSecondary
                        )
                    )
                }
            }
        }
    )
}
