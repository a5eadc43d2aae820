/*
 * Draws a full-width horizontal rule half a dp tall, filled with the theme's divider color. The
 * caller's modifier is applied first, so any padding or offset it carries comes before the width
 * and height rules.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

import net.selnelix.android.ui.androidtheme.LocalAndroidColors

@Composable
fun Divider(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth(1F)
            .height(0.5.dp)
            .background(
                color = LocalAndroidColors.current.dividerColor,
                shape = RectangleShape,
            )
    )
}
