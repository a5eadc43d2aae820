/*
 * Shows a small round overlay that slides in and out horizontally. HUD keeps its own flag, which
 * is set one second after it first composes, and shows content only while both that flag and the
 * caller's visible are true. A HUD that is visible from the start still stays hidden for its first
 * second. The 48 dp circle is centered in a full-width box padded by the project's top and bottom
 * padding helpers.
 */
package net.selnelix.android.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import net.selnelix.android.ui.util.bottomPadding
import net.selnelix.android.ui.util.topPadding

@Composable
fun HUD(
    modifier: Modifier = Modifier, visible: Boolean, width: Dp = 120.dp, content: @Composable (() -> Unit),
) {
    val animationSpec = spring<IntOffset>(
        dampingRatio = Spring.DampingRatioLowBouncy,
        stiffness = Spring.StiffnessLow,
    )
    // The width in whole pixels is used as both the enter start offset and the exit target offset,
    // so the HUD slides in from that distance to the right and leaves toward it. For example, 120
    // dp at density 2.0 gives 240 px.
    val offsetPx = with(LocalDensity.current) { width.toPx() }.roundToInt()
    val showHUD = remember { mutableStateOf(false) }
    // The HUD only becomes visible after an initial delay
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time HUD enters composition. Removing
        // HUD and adding it again resets the remembered flag and restarts the wait.
        delay(1000)
        showHUD.value = true
    }

    AnimatedVisibility(
        visible = showHUD.value && visible,
        enter = slideInHorizontally(
            animationSpec = animationSpec,
            initialOffsetX = { offsetPx }),
        exit = slideOutHorizontally(
            animationSpec = animationSpec,
            targetOffsetX = { offsetPx }),
    ) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .bottomPadding()
                .topPadding(),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier
                    .shadow(6.dp, shape = RoundedCornerShape(percent = 100))
                    .background(Color(0xF2626262))
                    .size(48.dp),
                contentAlignment = Alignment.Center,
            ) {
                content.invoke()
            }
        }

    }
}
