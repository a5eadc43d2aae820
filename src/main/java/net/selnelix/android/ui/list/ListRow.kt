/*
 * Builds list rows from Compose pieces. ListRow clips a row to rounded corners, makes it clickable
 * with a bounded ripple, pads it, and hands its leading, trailing and content slots to
 * ListRowBasicLockup. ListRowText fills a content slot with a title and an optional subtitle, and
 * ListDivider separates rows.
 */
package net.selnelix.android.ui.list

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.Divider
import net.selnelix.shared.ListRowBasicLockup
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.outsetParent

@Composable
fun ListDivider() {
    Divider(modifier = Modifier.outsetParent(8.dp))
}

/**
 * The opt-in covers combinedClickable, which carries the experimental foundation marker.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListRow(
    modifier: Modifier = Modifier,
    leading: @Composable () -> Unit = {},
    trailing: @Composable () -> Unit = {},
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // This single radius sets both the clip shape and the cornerRadius handed to the lockup, so
    // changing it here keeps the two matched.
    val corners = 16.dp

    // Modifier order matters here. The clip comes before the click handling, so the ripple stays
    // inside the rounded shape. The padding comes after it, so the 12.dp inset still responds to
    // touch. When onClick is null, the row is disabled, and that also turns off onLongClick.
    ListRowBasicLockup(
        modifier = modifier
            .clip(RoundedCornerShape(corners))
            .combinedClickable(
                interactionSource = interactionSource,
                indication = ripple(
                    bounded = true,
                    color = LocalAndroidColors.current.rippleColor,
                ),
                // The row is only clickable when a click handler is given
                enabled = onClick != null,
                onClick = onClick ?: {},
                onLongClick = onLongClick,
            )
            .padding(12.dp),
        cornerRadius = corners,
        leading = leading,
        trailing = trailing,
        content = content,
    )
}

@Composable
fun ListRowText(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
    titleColor: Color = LocalAndroidColors.current.titleColor,
) {
    // The 1.dp gap appears only between the title and the subtitle, so a row with a title alone
    // has no extra spacing.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(1.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is held to one line and ends in an ellipsis when too long. Only this text is
        // made Medium at 16.sp.
        platformTextColored(
            text = title,
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = titleColor,
                lineBreak = LineBreak.Simple,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        // A null subtitle leaves out the second line entirely. When shown, it has no line limit,
        // so long text wraps and makes the row taller.
        if (subtitle != null) {
            platformTextColored(
                text = subtitle,
                style = LocalAndroidTextStyles.current.defaultStyle.copy(
                    color = LocalAndroidColors.current.subtitleColor,
                ),
            )
        }
    }
}
