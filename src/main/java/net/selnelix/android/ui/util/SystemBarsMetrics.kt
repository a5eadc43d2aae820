/*
 * Gives composables the system bars' top and bottom insets as dp floats so they can pad themselves
 * by them. SystemBarsPaddingWorkaround reads the current insets, and an effect copies them into
 * remembered state, keeping the previous value for any side that reads zero or below. The provider
 * then exposes that state. The two modifiers read it back as padding, so they must run inside the
 * provider.
 */
package net.selnelix.android.ui.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The system bars' heights, in dp as plain floats. */
data class SystemBarsMetrics(val top: Float, val bottom: Float)

/**
 * Has no default, so reading it outside SystemBarsPaddingWorkaround throws through error.
 */
val LocalSystemBarsMetrics = compositionLocalOf<SystemBarsMetrics> {
    error("Missing compositionLocal of type SystemBarsMetrics")
}

/**
 * Provides the system bars paddings to [content] through [LocalSystemBarsMetrics].
 * A padding that drops to zero or below keeps its last known value.
 */
@Composable
fun SystemBarsPaddingWorkaround(
    content: @Composable () -> Unit
) {
    val systemBarsPadding = WindowInsets.systemBars.asPaddingValues()
    val lastMetrics = remember {
        mutableStateOf(
            SystemBarsMetrics(
                top = 0.dp.value,
                bottom = 0.dp.value
            )
        )
    }

    // The first composition provides zeros, because the state is only written after this effect
    // runs.
    LaunchedEffect(systemBarsPadding) {
        var top = systemBarsPadding.calculateTopPadding().value
        var bottom = systemBarsPadding.calculateBottomPadding().value

        // Example: if the bars hide, top reads 0 while the last value was 24, so 24 is kept.
        if (top <= 0) {
            top = lastMetrics.value.top
        }

        if (bottom <= 0) {
            bottom = lastMetrics.value.bottom
        }

        lastMetrics.value = SystemBarsMetrics(
            top = top,
            bottom = bottom
        )
    }

    CompositionLocalProvider(
        LocalSystemBarsMetrics provides lastMetrics.value
    ) {
        content()
    }
}

@Composable
fun Modifier.bottomPadding(): Modifier {
    val metrics = LocalSystemBarsMetrics.current

    return padding(bottom = metrics.bottom.dp)
}

@Composable
fun Modifier.topPadding(): Modifier {
    val metrics = LocalSystemBarsMetrics.current

    return padding(top = metrics.top.dp)
}
