/*
 * Renders the magnifier glyph used as a search field's leading icon, tinted with the theme's
 * search icon color, as a stateless singleton that fits a no-argument composable slot.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp

import net.selnelix.android.ui.androidtheme.LocalAndroidColors

internal object SearchFieldLeadingIcon : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Padding leaves 26 dp before the glyph and 16 dp after it, and the offset lifts it 1 dp
        // without changing the space it takes in layout.
        Image(
            imageVector = Icons.Rounded.Search,
            contentDescription = "",
            modifier = Modifier
                .padding(start = 26.dp, end = 16.dp)
                .offset(y = (-1).dp),
            colorFilter = ColorFilter.tint(LocalAndroidColors.current.searchIconColor),
        )
    }
}
