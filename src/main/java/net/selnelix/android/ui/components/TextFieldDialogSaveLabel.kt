/*
 * Draws the fixed label "Save" for a text field dialog button, as a singleton whose RowScope
 * parameter fits a button's row content slot.
 */
package net.selnelix.android.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored

internal object TextFieldDialogSaveLabel : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // Applies the same overrides as the Cancel label, 16 sp semibold in the theme's button
        // text color, so the two labels look the same apart from their text.
        platformTextColored(
            text = "Save",
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                color = LocalAndroidColors.current.buttonTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}
