/*
 * Renders a subheading by handing the text to platformTextColored with the theme's display style,
 * changed to 18 sp, extra-bold weight and the given color.
 */
package net.selnelix.android.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

/**
 * The default color is read from LocalAndroidColors during composition, so it follows the current
 * theme.
 */
@Composable
fun Subheading(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = LocalAndroidColors.current.subheadingText,
) = platformTextColored(
    text = text,
    modifier = modifier,
    style = LocalAndroidTextStyles.current.display.copy(fontSize = 18.sp, color = color, fontWeight = FontWeight.ExtraBold)
)
