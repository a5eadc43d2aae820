/*
 * Defines the app's two palettes, dark and light, as AndroidColors instances built from sixteen
 * colour slots, plus a composition local through which screens read whichever palette is provided.
 * Each role name in the class is a getter that returns one of the slots. A palette is therefore
 * fixed by its sixteen constructor values, and changing a slot moves every role that aliases it.
 * File-level private colours feed both instances, and the light palette reuses the dark base,
 * which is black, for its text slot.
 */
package net.selnelix.android.ui.androidtheme

import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import net.selnelix.libblip.logger
import net.selnelix.shared.AvatarAppearance

/**
 * The app's palette: sixteen slots, and the names the screens read them under.
 */
@Immutable
class AndroidColors(
    val base: Color,
    val accent: Color,
    val accentBlend: Color,
    val accentTint: Color,
    val shadingStrong: Color,
    val shadingLight: Color,
    val semantic: Color,
    val semanticBlend: Color,
    val semanticDeep: Color,
    val neutralBright: Color,
    val neutralMuted: Color,
    val neutralTint: Color,
    val neutralDeep: Color,
    val neutralSolid: Color,
    val baseToggleContent: Color,
    val baseAccessible: Color,
) {
    // Backgrounds: the base colour.
    val background get() = base
    val surface get() = base
    val screenBackground get() = base
    val trayBackground get() = base
    val badgeBackground get() = base
    val bgStronger get() = base

    // Text and icons in front of the base.
    val text get() = neutralBright
    val textColor get() = neutralBright
    val textPrimary get() = neutralBright
    val primaryText get() = neutralBright
    val foreground get() = neutralBright
    val onSurface get() = neutralBright
    val onBackground get() = neutralBright
    val titleColor get() = neutralBright
    val label get() = neutralBright
    val icon get() = neutralBright
    val iconTint get() = neutralBright
    val iconColor get() = neutralBright

    // Secondary text.
    val textSecondary get() = neutralMuted
    val secondaryText get() = neutralMuted
    val subtitle get() = neutralMuted
    val subtitleColor get() = neutralMuted
    val subheadingText get() = neutralMuted
    val messageColor get() = neutralMuted
    val placeholderColor get() = neutralMuted
    val onSurfaceVariant get() = neutralMuted
    val searchIconColor get() = neutralMuted
    val disabledText get() = neutralMuted

    // The accent and what sits on it.
    val primary get() = accent
    val link get() = accent
    val linkColor get() = accent
    val highlightedColor get() = accent
    val buttonText get() = accent
    val buttonTextColor get() = accent
    val illustrationTint get() = accent
    /**
     * Content on the accent reads semanticBlend, which is white in both palettes, rather than
     * neutralBright, which is black in the light palette.
     */
    val onPrimary get() = semanticBlend
    val onAccent get() = semanticBlend

    // Errors and destructive actions.
    val destructive get() = semantic
    val error get() = semantic

    // Hairlines and shadows.
    val dividerColor get() = neutralMuted
    val outline get() = neutralMuted
    val shadow get() = neutralTint

    val rippleColor get() = neutralBright
    /**
     * Builds a new AvatarAppearance on each read, pairing the accent background with the same
     * content colour that onPrimary returns.
     */
    val avatarColor get() = AvatarAppearance(background = accent, content = semanticBlend)
}

/**
 * There is no default palette: reading this where no value was provided calls logger.fatal
 * instead, so every screen must sit under a provider.
 */
val LocalAndroidColors = compositionLocalOf<AndroidColors> { logger.fatal("CompositionLocal LocalAndroidColors not present") }

private val base = Color.Black
private val accent = Color(0xFF6B0EFF)

/**
 * Produces an opaque colour, 60% of the accent laid over white, so it is lighter than the accent
 * itself.
 */
private val AccentBlend = accent.copy(alpha = 0.6f).compositeOver(Color.White)

/**
 * Black at 80% alpha; the light palette uses opaque white for this slot instead.
 */
private val accentTint = base.copy(alpha = 0.8f)
private val ShadingStrong = Color(0f, 0f, 0f, 0.6f)
private val ShadingLight = Color(0f, 0f, 0f, 0.4f)
private val Semantic = Color(0xFFE23030)
private val neutralBright = Color(0xFFF7F7F7)
private val neutralMuted = Color.Gray
private val NeutralTint = base.copy(alpha = 0.15f)
private val neutralDeep = Color(0xFF222222)

/**
 * The unnamed accentTint argument is accepted among the named ones only because it stays in its
 * own fourth position, so moving it breaks the call.
 */
val DarkColors = AndroidColors(
    base = base,
    accent = accent,
    accentBlend = AccentBlend,
    accentTint,
    shadingStrong = ShadingStrong,
    shadingLight = ShadingLight,
    semantic = Semantic,
    semanticBlend = Color.White,
    semanticDeep = Color.White,
    neutralBright = neutralBright,
    neutralMuted = neutralMuted,
    neutralTint = NeutralTint,
    neutralDeep = neutralDeep,
    neutralSolid = Color.White,
    baseToggleContent = base,
    baseAccessible = Color.White,
)

private val LightAccent = Color(0xFF8335FF)
/**
 * Blended over the dark base, which is black, so 75% of this purple over black gives an opaque
 * shade darker than the source.
 */
private val LightAccentBlend = Color(0xFF9D60FF).copy(alpha = 0.75f).compositeOver(base)
private val LightShadingStrong = Color(1f, 1f, 1f, 0.6f)
private val LightShadingLight = Color(1f, 1f, 1f, 0.4f)
private val LightSemantic = Color(0xFFE94B4B)
private val lightSemanticDeep = Color(0xFF131313)
private val lightNeutralTint = Color.White.copy(alpha = 0.15f)
private val lightNeutralDeep = Color(0xFF131313)
private val lightNeutralSolid = Color(0xFF282828)

/**
 * Inside this call the value base is the file-level black, not the white passed as base, so
 * neutralBright and baseAccessible are black and text in this palette is black on white.
 */
val LightColors = AndroidColors(
    base = Color.White,
    accent = LightAccent,
    accentBlend = LightAccentBlend,
    accentTint = Color.White,
    shadingStrong = LightShadingStrong,
    shadingLight = LightShadingLight,
    semantic = LightSemantic,
    semanticBlend = Color.White,
    semanticDeep = lightSemanticDeep,
    neutralBright = base,
    neutralMuted = neutralMuted,
    neutralTint = lightNeutralTint,
    neutralDeep = lightNeutralDeep,
    neutralSolid = lightNeutralSolid,
    baseToggleContent = Color.White,
    baseAccessible = base
)
