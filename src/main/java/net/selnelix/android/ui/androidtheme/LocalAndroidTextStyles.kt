/*
 * Builds the Manrope font family from one variable font resource and stores a function from font
 * size to letter spacing in fontSizeScalers, keyed by that family. The file also provides the
 * composition local for the app's text styles and the default 14sp size.
 */
package net.selnelix.android.ui.androidtheme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import net.selnelix.android.R
import net.selnelix.libblip.logger
import net.selnelix.shared.fontSizeScalers

/**
 * As with the palette local, there is no default: reading this with no provided value calls
 * logger.fatal.
 */
val LocalAndroidTextStyles = compositionLocalOf<AndroidTextStyles> { logger.fatal("CompositionLocal LocalAndroidTextStyles not present") }

/**
 * By the tracking table below, this size gets 0.25sp of letter spacing.
 */
val defaultFontSize = 14.sp

/**
 * All nine entries load the same resource and differ only in the weight-axis value each FontWeight
 * requests, so Normal renders at 525 and Bold at 680 on that axis.
 */
@OptIn(ExperimentalTextApi::class)
val manrope = FontFamily(
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Thin,
        variationSettings = FontVariation.Settings(FontVariation.weight(250)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.ExtraLight,
        variationSettings = FontVariation.Settings(FontVariation.weight(350)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Light,
        variationSettings = FontVariation.Settings(FontVariation.weight(450)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Normal,
        variationSettings = FontVariation.Settings(FontVariation.weight(525)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Medium,
        variationSettings = FontVariation.Settings(FontVariation.weight(576)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.SemiBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(627)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Bold,
        variationSettings = FontVariation.Settings(FontVariation.weight(680)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.ExtraBold,
        variationSettings = FontVariation.Settings(FontVariation.weight(800)),
    ),
    Font(
        resId = R.font.manrope_regular,
        weight = FontWeight.Black,
        variationSettings = FontVariation.Settings(FontVariation.weight(900)),
    ),
).also {
    // Letter spacing (tracking) by font size
    fontSizeScalers.put(it) {
        // The first matching upper bound wins, so the checks must stay in ascending order. 13sp
        // gets 0.25sp of tracking.
        when {
            // Inside this lambda, it is the font size, and it shadows the family that it names in
            // the enclosing also block.
            it <= 10.sp -> 0.75.sp
            it <= 12.sp -> 0.3.sp
            it <= 14.sp -> 0.25.sp
            it <= 16.sp -> 0.15.sp
            it <= 18.sp -> 0.1.sp
            it <= 20.sp -> (-0.05).sp
            // Sizes over 20sp up to 24sp get no tracking. Past 36sp a fixed 1sp applies.
            it <= 24.sp -> 0.sp
            // Past 24sp the spacing turns negative again and tightens with size: 26sp gets
            // -0.05sp, 30sp gets -0.15sp and 36sp gets -0.75sp.
            it <= 28.sp -> (-0.05).sp
            it <= 32.sp -> (-0.15).sp
            it <= 36.sp -> (-0.75).sp
            else -> 1.sp
        }
    }
}
