/*
 * Builds the home-screen tray cells: a base cell that puts a content slot above a centered
 * two-line label, and three variants that fill the slot with an onboarding icon, a peer avatar or
 * a faint placeholder circle. The onboarding and peer cells each own a pressed flag, which the
 * base cell writes through onPressedChange, and they pass it to CircularPressedState to animate a
 * circle behind the avatar. The base cell drives that flag in two ways: from the interaction
 * source's live pressed state, and from a timed sequence launched on each tap so the highlight
 * stays visible around the click callback.
 */
package net.selnelix.android.ui.home

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.libblip.Peer
import net.selnelix.shared.LocalAvatarTheme
import net.selnelix.shared.Avatar
import net.selnelix.shared.Paintable
import net.selnelix.shared.platformTextColored

/**
 * Shared base cell: the [content] slot above a label of up to two lines.
 * A tap reports the pressed state, waits briefly, calls [onClick] and then clears the pressed state.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PeerTrayBaseCell(
    modifier: Modifier = Modifier,
    text: String,
    onPressedChange: (Boolean) -> Unit = {},
    onClick: () -> Unit = {},
    onLongClick: () -> Unit = {},
    content: @Composable () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The effect restarts on every change of isPressed and forwards the new value, so a press
    // released without a click still reports false here.
    LaunchedEffect(isPressed) { onPressedChange(isPressed) }

    Column(
        modifier = modifier
            .padding(top = 10.dp, bottom = 10.dp)
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onLongClick = onLongClick,
                onClick = {
                    CoroutineScope(Dispatchers.Main).launch {
                        // The scope is created here and is not tied to the composition. The
                        // sequence holds the pressed look for 160 ms before onClick and 100 ms
                        // after it, so the highlight lasts about 260 ms in all.
                        onPressedChange(true)
                        delay(160)
                        onClick()
                        delay(100)
                        onPressedChange(false)
                    }
                }
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.padding(start = 10.dp, end = 10.dp, bottom = 8.dp)
        ) {
            content()
        }
        // Long labels wrap to at most two lines and are then ellipsized; LineBreak.Heading aims to
        // balance the line lengths of short headline text.
        platformTextColored(
            text = text,
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
                lineBreak = LineBreak.Heading,
                fontSize = 12.sp,
                lineHeight = 1.3.em
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}

@Composable
fun PeerTrayOnboardingCell(
    modifier: Modifier = Modifier,
    icon: Paintable,
    badge: ImageVector,
    label: String,
    onClick: () -> Unit
) {
    // The flag lives here so that the base cell's callback can write it and CircularPressedState
    // can read it; selected stays false, so the circle's alpha peaks at 0.2.
    val isPressed = remember { mutableStateOf(false) }
    PeerTrayBaseCell(
        modifier = modifier,
        text = label,
        onPressedChange = { isPressed.value = it },
        onClick = onClick
    ) {
        CircularPressedState(
            pressed = isPressed.value
        ) {
            // Square, so the avatar is a circle as wide as the cell.
            Avatar(
                modifier.aspectRatio(1f),
                LocalAvatarTheme.current.currentAppearance()
            ) { icon }
        }
    }
}

@Composable
fun PeerTrayPeerCell(
    modifier: Modifier = Modifier,
    peer: Peer,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    val isPressed = remember { mutableStateOf(false) }

    PeerTrayBaseCell(
        modifier = modifier,
        text = peer.name,
        onPressedChange = { isPressed.value = it },
        onClick = onClick,
        onLongClick = onLongClick
    ) {
        // Passing selected means a selected but unpressed peer still shows alpha 0.35 and scale
        // 1.4.
        CircularPressedState(
            modifier = modifier,
            pressed = isPressed.value,
            selected = selected,
        ) {
            Avatar(
                Modifier.aspectRatio(1f),
                peer = peer
            )
        }
    }
}

@Composable
fun PeerTrayPlaceholderCell(modifier: Modifier = Modifier) {
    // The caller's modifier goes on the inner circle rather than on the base cell, and the click
    // callbacks keep their empty defaults.
    PeerTrayBaseCell(
        text = ""
    ) {
        Box(
            modifier = modifier
                .background(
                    LocalAndroidColors.current.textPrimary.copy(alpha = 0.04f),
                    CircleShape
                )
                .aspectRatio(1f)
        )
    }
}

/**
 * Draws a filled circle behind the content whose alpha and size animate
 * with the pressed and selected states.
 */
@Composable
fun CircularPressedState(
    modifier: Modifier = Modifier,
    pressed: Boolean = false,
    selected: Boolean = false,
    content: @Composable () -> Unit
) {
    // pressed=true with selected=false gives 0.2, and any case with selected=true gives 0.35
    // whether or not the cell is pressed.
    val bgAlpha by animateFloatAsState(
        targetValue = when (pressed to selected) {
            false to false -> 0f
            true to false -> 0.2f
            else -> 0.35f
        },
        animationSpec = tween(200, easing = FastOutLinearInEasing),
        label = "",
    )

    // At 1.4 the radius is 0.7 of the square's side, so the circle spreads 0.2 of the side past
    // each edge, since drawBehind does not clip.
    val scaleAmount by animateFloatAsState(
        targetValue = when {
            selected -> 1.4f
            pressed -> 1.4f
            else -> 1.0f
        },
        animationSpec = tween(200, easing = FastOutSlowInEasing),
        label = "",
    )

    // True is applied at once, while false is applied only after 200 ms, matching the tween
    // length; if pressed turns true again first, the restarted effect cancels the pending update.
    val showPressed = remember { mutableStateOf(pressed) }
    LaunchedEffect(pressed) {
        if (!pressed) {
            delay(200)
            showPressed.value = pressed
        } else {
            showPressed.value = pressed
        }
    }

    Box(modifier = modifier) {
        // The colour is read during composition because the drawBehind lambda is not composable
        // and cannot read a CompositionLocal.
        val circleColor = LocalAndroidColors.current.primary
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .drawBehind {
                    drawCircle(
                        color = circleColor,
                        radius = scaleAmount * size.minDimension * .5f,
                        alpha = bgAlpha
                    )
                }
        )

        // Drawn after the circle's box, so the content is stacked on top of the circle.
        content()
    }
}
