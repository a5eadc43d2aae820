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
import net.selnelix.android.ui.androidtheme.AppColors
import net.selnelix.android.ui.androidtheme.AppTextStyles
import net.selnelix.android.ui.components.HorizontalDivider
import net.selnelix.android.ui.list.LinkShareRow
import net.selnelix.android.ui.lockups.BackButton
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.util.AppIcon
import net.selnelix.shared.Strings
import net.selnelix.shared.Text

@Composable
fun HelpShareAppScreen() {
    val navController = LocalNavController.current
    // Composition locals can only be read during composition, so these are captured here for use
    // in the click lambdas below.
    val clipboardManager = LocalClipboardManager.current
    val context = LocalContext.current

    ScreenLockup(
        leadingBarContent = {
            BackButton(onClick = { navController.popBackStack() })
        },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(top = 60.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                // The two paddings add up, giving 24dp on the start, top and bottom, and 24 + 16 =
                // 40dp on the end.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .padding(24.dp)
                        .padding(end = 16.dp)
                ) {
                    Text(
                        text = "Tell someone about Blip",
                        style = AppTextStyles.current.largeTitleBold.copy(
                            fontSize = 32.sp,
                            fontWeight = FontWeight.W800
                        ),
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = "When they've downloaded the Blip app, you'll be able transfer files and photos with them\u2014at full quality!",
                        style = AppTextStyles.current.bodyParagraphBold.copy(
                            fontSize = 18.sp,
                            color = AppColors.current.foregroundSecondary,
                            fontWeight = FontWeight.W500
                        ),
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // clip comes before background so the fill gets rounded corners. padding
                        // comes after fillMaxWidth and background, so the 20dp inset lies inside
                        // the coloured row.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .background(AppColors.current.backgroundListRow)
                                .fillMaxWidth()
                                .padding(20.dp)
                        ) {
                            // The icon sits beside the link text and has no label of its own.
                            Image(painter = AppIcon(), contentDescription = null, modifier = Modifier.size(44.dp))
                            Spacer(Modifier.width(22.dp))
                            // Lets the user select and copy the shown link by hand, besides the
                            // copy row below.
                            SelectionContainer {
                                Text(
                                    text = Strings.appStoreLink.removePrefix("https://"),
                                    style = AppTextStyles.current.labelRowTitleBold.copy(
                                        color = AppColors.current.default,
                                        fontStyle = FontStyle.Italic
                                    )
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                        LinkShareRow(
                            leadingIcon = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.saved_24px), contentDescription = null)
                            },
                            onClick = {
                                clipboardManager.setText(AnnotatedString(Strings.appStoreLink))
                            },
                            content = {
                                Text(text = Strings.copyLinkRow.text)
                            },
                        )
                        LinkShareRow(
                            leadingIcon = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.mail_24px), contentDescription = null)
                            },
                            onClick = {
                                val mailIntent = Intent().apply {
                                    // SENDTO with an empty "mailto:" URI is matched only by apps
                                    // that handle mailto links, so the chooser lists mail clients
                                    // rather than every text-sharing app. Dropping the data line
                                    // leaves the intent with no target to match.
                                    action = Intent.ACTION_SENDTO
                                    data = Uri.parse("mailto:")
                                    // The subject and body are only pre-filled. The mail app may
                                    // let the user edit or drop them.
                                    putExtra(Intent.EXTRA_SUBJECT, "Check out the Blip app")
                                    putExtra(Intent.EXTRA_TEXT,
                                        "Hey, check out the Blip app.\n\nIt lets you send photos and videos at full quality: ${Strings.appStoreLink}\n\n")
                                }
                                context.startActivity(Intent.createChooser(mailIntent, null))
                            },
                            content = {
                                Text(text = Strings.email)
                            },
                        )
                        LinkShareRow(
                            leadingIcon = {
                                Image(imageVector = ImageVector.vectorResource(R.drawable.more_horiz_24px), contentDescription = null)
                            },
                            onClick = {
                                val shareIntent = Intent().apply {
                                    // ACTION_SEND with type text/plain reaches any app that
                                    // accepts shared plain text, mail apps included. The type must
                                    // stay set or most targets will not match.
                                    action = Intent.ACTION_SEND
                                    putExtra(Intent.EXTRA_TEXT, "Download the Blip app. It lets you send photos and videos at full quality: ${Strings.appStoreLink}")
                                    type = "text/plain"
                                }
                                context.startActivity(Intent.createChooser(shareIntent, null))
                            },
                            content = {
                                Text(text = "More Options")
                            },
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(modifier = Modifier.height(8.dp))
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp)
                ) {
                    Text(
                        text = "Thanks for spreading the word! \u2764\uFE0E",
                        style = AppTextStyles.current.bodyParagraphBold.copy(
                            color = AppColors.current.success
                        )
                    )
                }
            }
        }
    )
}
