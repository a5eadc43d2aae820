/*
 * Draws a centered, colored text link that fills the width and has rounded corners. Clicking it
 * passes its destination to the onClick callback supplied at construction.
 */
package net.selnelix.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

class SimpleLinkTextButton(
    private val color: Color,
    private val onClick: (dest: String) -> Unit,
) : LinkableTextButton {
    @Composable
    override fun Composable(
        modifier: Modifier,
        text: String,
        dest: String,
        textStyle: TextStyle,
    ) {
        val borderWidth = 3.dp

        // Clipping comes before clickable, so the click ripple stays inside the rounded corners.
        platformTextColored(
            text,
            modifier.outsetParent(borderWidth)
                .fillMaxWidth(1f)
                .clip(RoundedCornerShape(25))
                .clickable(
                    onClick = { onClick(dest) },
                ),
            style = textStyle.copy(
                color = color,
                textAlign = TextAlign.Center,
            ),
        )
    }
}
