package net.selnelix.shared

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.manrope
import org.junit.Assert.assertEquals
import org.junit.Test

class DynamicFontTrackingTest {
    /** The manrope table's tracking is added in sp, on top of the style's own spacing (an em value turned into sp). */
    @Test
    fun manropeTrackingIsAddedInSp() {
        assertEquals((-0.75).sp, TextStyle(fontFamily = manrope, fontSize = 34.sp).applyDynamicFontSize().letterSpacing)
        val body = TextStyle(fontFamily = manrope, fontSize = 14.sp, letterSpacing = 0.1.em).applyDynamicFontSize()
        assertEquals(1.65, body.letterSpacing.value.toDouble(), 1e-4)
    }
}
