/*
 * Holds the two text styles the theme exposes, with hand-written value equality and hashing over
 * both, so two instances with equal styles compare equal.
 */
package net.selnelix.android.ui.androidtheme

import androidx.compose.ui.text.TextStyle

class AndroidTextStyles(
    val display: TextStyle,
    val defaultStyle: TextStyle,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AndroidTextStyles) return false

        if (display != other.display) return false
        if (defaultStyle != other.defaultStyle) return false

        return true
    }

    override fun hashCode(): Int {
        var result = display.hashCode()
        // Combines both hashes with 31, over the same fields that equals compares.
        result = 31 * result + defaultStyle.hashCode()
        return result
    }

    override fun toString(): String {
        return "AndroidTextStyles(display=$display, defaultStyle=$defaultStyle)"
    }
}
