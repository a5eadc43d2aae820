/*
 * Draws a text button: a Box clips to rounded corners, takes clicks with the button role, pads its
 * content and centers the text.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

/**
 * Clip comes before clickable so the press ripple stays inside the rounded shape, and padding
 * after clickable so the padded area also takes taps.
 */
@Composable
fun TextButton(
    modifier: Modifier = Modifier,
    text: String,
    fontSize: TextUnit = 16.sp,
    onClick: () -> Unit
) = Box(modifier = modifier.clip(RoundedCornerShape(percent = 33)).clickable(role = Role.Button, onClick = onClick).padding(horizontal = 12.dp, vertical = 4.dp), contentAlignment = Alignment.Center) {
    // Uses the theme's default style in buttonText color, bold, at the caller's fontSize.
    platformTextColored(text = text, style = LocalAndroidTextStyles.current.defaultStyle.copy(color = LocalAndroidColors.current.buttonText, fontSize = fontSize, fontWeight = FontWeight.Bold))
}
