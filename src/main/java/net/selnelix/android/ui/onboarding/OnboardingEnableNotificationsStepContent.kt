/*
 * Supplies two composable lambdas that fill a RowScope slot with a tinted icon and a label, one
 * for accepting notifications and one for declining them. Both read the accent color and the
 * default text style from LocalAndroidColors and LocalAndroidTextStyles when they are invoked, so
 * they follow whatever theme providers surround the call site. The two lambdas have the same
 * layout and differ only in their icon and text.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

object OnboardingEnableNotificationsStepContent {
    /**
     * Typed as a RowScope extension so it can be passed wherever a RowScope receiver is supplied.
     * It nests its own Row so the icon and text stay 6dp apart and vertically centered, whatever
     * arrangement the outer row uses.
     */
    val acceptButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // ColorFilter.tint replaces the vector's own color with the accent color, so the icon
            // matches the text beside it. The icon is 20dp and the text is 14sp.
            Image(
                imageVector = Icons.Rounded.Check,
                contentDescription = "Accept",
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(LocalAndroidColors.current.accent),
            )
            // The style is copied from the theme's default style, so only color, size and weight
            // are overridden and every other property is inherited.
            platformTextColored(
                "Accept",
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
    }

    /**
     * Mirrors acceptButtonContent with the Close icon and the "Decline" label. Keep the spacing,
     * sizes and colors in step with it so the two buttons look alike.
     */
    val declineButtonContent: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                imageVector = Icons.Rounded.Close,
                contentDescription = "Decline",
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(LocalAndroidColors.current.accent),
            )
            platformTextColored(
                "Decline",
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
    }
}
