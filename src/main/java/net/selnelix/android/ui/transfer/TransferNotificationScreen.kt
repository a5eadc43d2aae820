/*
 * Builds a full-screen prompt for an incoming transfer. It shows the sender's avatar over the
 * transfer's thumbnails, the sender's name, a line describing what is being sent and, for users,
 * their handle, with Accept and Decline buttons pinned at the bottom. Every element slides, fades
 * and scales in one after another. It does this by wrapping the screen in AnimatedVisibility,
 * switching it to visible after the first composition, and giving each child its own
 * enterTransition with a larger fraction than the one before.
 */
package net.selnelix.android.ui.transfer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.util.rememberAppIcon
import net.selnelix.libblip.Peer
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.displayName
import net.selnelix.shared.Avatar
import net.selnelix.shared.Strings
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.transferName

/**
 * Rounded, full-width-capable action button with a single line of bold text that is ellipsized
 * when it does not fit; the caller's modifier is applied first, so sizing from outside wraps the
 * shadow and click area.
 */
@Composable
fun ChunkyButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
) {
    // `enabled` only chooses the fill (primary or transparent) and, below, the shadow elevation;
    // the text colour stays onPrimary either way.
    val backgroundColour = if (enabled) LocalAndroidColors.current.primary else Color.Transparent
    val shape = RoundedCornerShape(12.dp)
    // Remembered so the same interaction source, and with it any running ripple, survives
    // recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val ripple =
        ripple(
            color = LocalAndroidColors.current.onPrimary,
        )

    // Modifier order matters: shadow comes before clip so it is drawn outside the rounded shape,
    // and clickable comes after clip so the ripple stays inside the corners. Padding is last, so
    // it narrows the text area but not the touch target.
    Box(
        modifier =
            modifier
                .shadow(elevation = if (enabled) 8.dp else 0.dp, shape)
                .clip(shape)
                .background(backgroundColour, shape)
                .height(52.dp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = ripple,
                    role = Role.Button,
                    onClick = onClick,
                )
                .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        platformTextColored(
            text,
            style =
                LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.onPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Accept and Decline callbacks are handed straight to the two buttons; this composable keeps no
 * state about the transfer beyond the visibility flag.
 */
@Composable
fun TransferNotificationScreen(
    sender: Peer,
    transfer: Transfer,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    // Starts false so that AnimatedVisibility first composes hidden and then sees a false-to-true
    // change, which is what triggers the children's enter animations.
    val show = remember { mutableStateOf(false) }
    // Keyed on Unit, so the flag is set once, after the first composition, and is not reset by
    // recompositions.
    LaunchedEffect(Unit) {
        show.value = true
    }

    // The container itself has no enter or exit animation; all motion comes from the per-child
    // animateEnterExit calls, which only work inside this scope.
    AnimatedVisibility(
        show.value,
        enter = EnterTransition.None,
        exit = ExitTransition.None,
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(
                        color = LocalAndroidColors.current.background,
                        RectangleShape,
                    ),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier =
                    Modifier
                        .padding(horizontal = 36.dp, vertical = 8.dp)
                        .statusBarsPadding()
                        .navigationBarsPadding(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // This weight spacer and the one before the buttons split the leftover height
                // equally. That centres the picture-and-text block in the space above the buttons
                // and keeps the buttons at the bottom.
                Spacer(modifier = Modifier.weight(1f))
                Box(
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    // Fractions 0.25 through 4.25 set the stagger order. With a 65 ms step they
                    // give delays of 16, 33, 114, 163, 179, 228 and 276 ms for thumbnail, avatar,
                    // name, description, handle, Accept and Decline.
                    TransferThumbnailStack(
                        modifier =
                            Modifier
                                .size(240.dp)
                                .animateEnterExit(enter = enterTransition(0.25f)),
                        transfer = transfer,
                    )
                    // The parent Box aligns this to BottomCenter and the 34 dp offset pushes the
                    // avatar partly below the thumbnail stack so it overlaps its lower edge.
                    Box(
                        modifier =
                            Modifier
                                .offset(y = 34.dp)
                                .animateEnterExit(enter = enterTransition(0.5f))
                                .padding(5.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Avatar(
                            modifier = Modifier.size(64.dp),
                            peer = sender,
                        )
                        // App icon badge at the avatar's bottom-right corner, nudged 4 dp outward.
                        // The shadow uses the background colour, so it reads as a ring separating
                        // the badge from the avatar.
                        Image(
                            painter = rememberAppIcon(),
                            contentDescription = "Wisp",
                            modifier =
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .offset(x = 4.dp, y = 4.dp)
                                    .shadow(
                                        4.dp,
                                        CircleShape,
                                        ambientColor = LocalAndroidColors.current.background,
                                        spotColor = LocalAndroidColors.current.background,
                                    ).padding(2.dp)
                                    .size(24.dp),
                        )
                    }
                }
                // Offset does not affect layout size, so this gap also has to leave room for the
                // 34 dp the avatar hangs below the stack.
                Spacer(modifier = Modifier.height(48.dp))

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    platformTextColored(
                        sender.displayName(),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .animateEnterExit(enter = enterTransition(1.75f)),
                        style =
                            LocalAndroidTextStyles.current.display.copy(
                                textAlign = TextAlign.Center,
                                fontSize = 32.sp,
                            ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // Heading line breaking balances a wrapped description across its two allowed
                    // lines.
                    platformTextColored(
                        "Sending ${Strings.transferName(transfer, forClient = false)}",
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .animateEnterExit(enter = enterTransition(2.5f)),
                        style =
                            LocalAndroidTextStyles.current.defaultStyle.copy(
                                color = LocalAndroidColors.current.onBackground,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                lineBreak = LineBreak.Heading,
                            ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // Only Peer.User exposes a handle, so other peer kinds show just the name and
                    // description.
                    if (sender is Peer.User) {
                        platformTextColored(
                            sender.handle,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .animateEnterExit(enter = enterTransition(2.75f)),
                            style =
                                LocalAndroidTextStyles.current.defaultStyle.copy(
                                    color = LocalAndroidColors.current.textSecondary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                ),
                        )
                    }
                }
                Spacer(modifier = Modifier.weight(1f))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Later fractions make the buttons arrive last, Accept (228 ms delay) before
                    // Decline (276 ms).
                    ChunkyButton(
                        text = "Accept",
                        modifier = Modifier.fillMaxWidth().animateEnterExit(enter = enterTransition(3.5f)),
                        onClick = onAccept,
                        enabled = true,
                    )
                    ChunkyButton(
                        text = "Decline",
                        modifier = Modifier.fillMaxWidth().animateEnterExit(enter = enterTransition(4.25f)),
                        enabled = false,
                        onClick = onDecline,
                    )
                }
            }
        }
    }
}

// Staggered entrance: fade, slide and scale in, delayed in proportion to the fraction.
@Composable
fun enterTransition(fraction: Float): EnterTransition {
    val density = LocalDensity.current
    // Delay grows linearly with the fraction: 65 × 2.5 = 162.5, rounded to 163 ms.
    val delayMillis = (65 * fraction).roundToInt()
    // Both control points have y = 1, so the curve rises quickly and settles gently at the end.
    val easing = CubicBezierEasing(0.25f, 1f, 0.4f, 1f)
    val fade = fadeIn(animationSpec = tween(500, delayMillis, easing), initialAlpha = 0f)
    val slideSpec = tween<androidx.compose.ui.unit.IntOffset>(500, delayMillis, easing)
    // Starts each element to the right by a fixed distance, ignoring the measured width passed to
    // the lambda; larger fractions start closer. Fraction 0.25 gives 725 dp and fraction 4.25
    // gives 325 dp. Remembered per density so the dp-to-pixel conversion is redone when density
    // changes.
    val initialOffsetX =
        remember(density) {
            { _: Int ->
                density.run {
                    (750 - fraction * 100).dp.toPx().roundToInt()
                }
            }
        }
    val slide =
        slideInHorizontally(
            animationSpec = slideSpec,
            initialOffsetX = initialOffsetX,
        )
    // Scales up from half size with the same 500 ms duration, delay and easing as the fade and
    // slide.
    val scale = scaleIn(tween(500, delayMillis, easing), 0.5f)
    // Combining with + runs fade, slide and scale together as one transition.
    return fade + slide + scale
}
