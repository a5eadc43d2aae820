/*
 * Renders one string as a centered, tappable text label with rounded corners, passing the text,
 * style and an optional fixed color to platformTextColored.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.selnelix.shared.platformTextColored

@Composable
fun InlineTextButton(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = TextStyle.Default,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    color: Color? = null,
    onClick: () -> Unit
) {
    // Keyed on color, so the same lambda is reused across recompositions until the color changes;
    // a null color yields a null producer.
    val colorLambda: (() -> Color)? = if (color == null) null else remember(color) { { color } }
    platformTextColored(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(33))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(contentPadding),
        style = style.copy(textAlign = TextAlign.Center),
        color = colorLambda?.let { ColorProducer(it) }
    )
}
