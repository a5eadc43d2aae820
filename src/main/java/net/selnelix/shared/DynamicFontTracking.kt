/*
 * Adds font-specific extra letter spacing to a TextStyle. Families registered in fontSizeScalers
 * map to a function of font size that returns extra tracking, and applyDynamicFontSize converts
 * the style's existing spacing to sp before adding that tracking.
 */
package net.selnelix.shared

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import java.util.IdentityHashMap

/**
 * Keys are compared by identity, so a lookup matches only the exact FontFamily instance that was
 * registered, not an equal one. Each function must return sp.
 */
val fontSizeScalers = IdentityHashMap<FontFamily, (sp: TextUnit) -> TextUnit>()

fun TextStyle.applyDynamicFontSize(): TextStyle {
    var letterSpacing = this.letterSpacing
    val fontFamily = this.fontFamily
    if (fontFamily != null) {
        val calculateExtraLetterSpacing = fontSizeScalers[fontFamily]
        if (calculateExtraLetterSpacing != null) {
            val baseFontSize = this.fontSize
            // Unspecified spacing is treated as zero so the extra amount can be added to it.
            if (letterSpacing.isUnspecified) {
                letterSpacing = 0.sp
            } else if (letterSpacing.type != TextUnitType.Sp) {
                // Relative letter spacing is converted to sp using the font size
                require(!baseFontSize.isUnspecified)
                require(baseFontSize.type == TextUnitType.Sp)
                // For example, a 16.sp font with 0.05.em spacing gives 0.8.sp.
                letterSpacing = (baseFontSize.value * letterSpacing.value).sp
            }
            // The scaler receives the raw font size, which may still be unspecified when the
            // spacing was already sp or unspecified. For example, an extra 0.2.sp added to 0.8.sp
            // gives 1.0.sp.
            val extraLetterSpacing = calculateExtraLetterSpacing(baseFontSize)
            require(extraLetterSpacing.type == TextUnitType.Sp)
            letterSpacing = (extraLetterSpacing.value + letterSpacing.value).sp
        }
    }
    // A copy is returned even when no scaler matches, with the spacing unchanged.
    return this.copy(letterSpacing = letterSpacing)
}
