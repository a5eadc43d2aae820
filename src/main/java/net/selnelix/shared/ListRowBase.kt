/*
 * Lays out a full-width, vertically centered list row: a leading slot, then a content box that
 * fills the remaining width and centers its content, then a trailing slot, separated by the given
 * spacing. ListRowBasicLockup forwards to it with its corner radius as the spacing.
 */
package net.selnelix.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun ListRowBase(
    modifier: Modifier = Modifier,
    spacing: Dp,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {},
    content: @Composable () -> Unit
) {
    // An empty slot emits no child, so it adds no gap.
    Row(
        modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically) {
        leading()
        // With weight 1 and fill = true, the box takes all the width left after leading and
        // trailing take their natural size.
        Box(modifier = Modifier.weight(1f, true),
            contentAlignment = Alignment.Center) {
            content()
        }
        trailing()
    }
}

/**
 * A [ListRowBase] whose leading, content and trailing parts sit [cornerRadius] apart, so the
 * content lines up with the row's rounded corners.
 */
@Composable
fun ListRowBasicLockup(
    modifier: Modifier = Modifier,
    cornerRadius: Dp,
    leading: @Composable () -> Unit = ListRowBasicLockupSingletons.empty,
    trailing: @Composable () -> Unit = ListRowBasicLockupSingletons.empty,
    content: @Composable () -> Unit,
) = ListRowBase(modifier, cornerRadius, leading, trailing, content)
