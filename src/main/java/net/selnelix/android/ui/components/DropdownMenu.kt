/*
 * Renders dropdown menu entries from a key-to-label map. DropdownMenuItems emits one material
 * DropdownMenuItem per entry, draws the label through DropdownMenuItemContent, and reports the
 * entry's key, not its label, through onSelect. DropdownMenuItemContent lays out an optional
 * tinted icon beside the text in a row, with both drawn in the theme's onSurface color.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

@Composable
fun <K> DropdownMenuItems(
    modifier: Modifier = Modifier,
    options: Map<K, String>,
    onSelect: (key: K) -> Unit,
) {
    // Items appear in the map's iteration order, and an empty map emits no items. The same
    // modifier is applied to every item.
    options.forEach { (key, value) ->
        DropdownMenuItem(
            onClick = { onSelect(key) },
            modifier = modifier,
        ) {
            DropdownMenuItemContent(text = value)
        }
    }
}

@Composable
fun DropdownMenuItemContent(icon: ImageVector? = null, text: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null icon the row holds only the text, so the 12 dp spacing never shows.
        if (icon != null) {
            Image(
                imageVector = icon,
                contentDescription = "",
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(LocalAndroidColors.current.onSurface),
            )
        }

        platformTextColored(
            text = text,
            modifier = Modifier.padding(end = 12.dp),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                color = LocalAndroidColors.current.onSurface,
                fontSize = 16.sp,
            )
        )
    }
}
