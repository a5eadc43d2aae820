/*
 * Draws a centered empty-state block as one column: an optional tinted icon, a bold title, an
 * optional description, and an optional text button. Colors and text styles come from the
 * `LocalAndroidColors` and `LocalAndroidTextStyles` composition locals, so the caller's theme
 * decides them. Each optional part is left out when its argument is null.
 */
package net.selnelix.android.ui.lockups

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.TextButton
import net.selnelix.shared.platformTextColored

@Composable
fun BlankStateLockup(
    modifier: Modifier = Modifier,
    vector: ImageVector? = null,
    title: String,
    description: String? = null,
    buttonText: String? = null,
    extraContent: (@Composable () -> Unit)? = null,
    onButtonClick: () -> Unit = {},
) {
    val colors = LocalAndroidColors.current
    val textStyles = LocalAndroidTextStyles.current

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon and its 14dp gap are drawn together, so a missing `vector` leaves no empty
        // space above the title.
        if(vector != null) {
            Image(
                imageVector = vector,
                contentDescription = "",
                modifier = Modifier.size(36.dp),
                colorFilter = ColorFilter.tint(colors.textPrimary),
            )
            // This gap sits inside the if-block, so the title's top spacing changes with whether
            // an icon is shown.
            Spacer(Modifier.size(14.dp))
        }

        platformTextColored(
            text = title,
            style = textStyles.defaultStyle.copy(
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center,
                lineBreak = LineBreak.Unspecified
            )
        )

        // The 4dp gap always follows the title, even when neither a description nor a button comes
        // after it.
        Spacer(Modifier.size(4.dp))

        if(description != null) {
            platformTextColored(
                text = description,
                style = textStyles.defaultStyle.copy(
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    lineHeight = 22.sp,
                    textAlign = TextAlign.Center,
                    lineBreak = LineBreak.Unspecified,
                )
            )
        }

        // `extraContent` lives inside this branch, so it is never shown when `buttonText` is null,
        // even if it was passed in.
        if(buttonText != null) {
            Spacer(Modifier.size(6.dp))

            // The Box stacks its children in the same centered spot, and `extraContent` is drawn
            // after the button, so it lands on top of it.
            Box (
                contentAlignment = Alignment.Center,
            ) {
                TextButton(Modifier, buttonText, 14.sp, onButtonClick)
                extraContent?.invoke()
            }
        }
    }
}
