/*
 * Shared building blocks for settings screens, each drawing in the colors and text styles read
 * from LocalAndroidColors and LocalAndroidTextStyles. SettingsSection stacks an optional
 * subheading above caller-supplied content. The divider, footnote and icon helpers give the rows
 * placed inside it consistent spacing and sizes.
 */
package net.selnelix.android.ui.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.Subheading
import net.selnelix.shared.outsetParent
import net.selnelix.shared.platformTextColored

@Composable
public fun SettingsDivider() {
    // The divider takes no caller modifier, so its extent comes only from outsetParent with 8.dp.
    Divider(Modifier.outsetParent(8.dp))
}

@Composable
public fun SettingsFootnote(
    modifier: Modifier = Modifier,
    text: String,
) {
    // The end inset is twice the start inset (48.dp against 24.dp), which keeps wrapped footnote
    // lines short of the right edge.
    platformTextColored(
        text = text,
        modifier = modifier.padding(start = 24.dp, end = 48.dp),
        style = LocalAndroidTextStyles.current.defaultStyle.copy(
            color = LocalAndroidColors.current.textSecondary,
            fontSize = 14.sp,
        )
    )
}

@Composable
public fun SettingsIcon(
    imageVector: ImageVector,
    color: Color? = LocalAndroidColors.current.iconTint,
) {
    // The 26.dp glyph sits centered in a fixed 60.dp box, so icons of any shape line up in the
    // same slot.
    Box(Modifier.size(60.dp), contentAlignment = Alignment.Center) {
        Image(
            imageVector = imageVector,
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            colorFilter = color?.let(ColorFilter::tint),
        )
    }
}

@Composable
public fun SettingsSection(
    modifier: Modifier = Modifier,
    title: String? = null,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.padding(vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With no title, no subheading space is reserved, and content begins straight after the
        // 24.dp top padding.
        if (title != null) {
            Subheading(
                Modifier.padding(bottom = 12.dp, start = 12.dp),
                title,
            )
        }
        content()
    }
}
