package net.selnelix.android.ui.lockups

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.IconButton
import androidx.compose.material.minimumInteractiveComponentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.util.FadeOutNavigationBar
import net.selnelix.android.ui.util.topPadding
import net.selnelix.shared.platformTextColored

/**
 * Renders a navigation bar sized button row of various button types
 */
@Composable
fun ButtonRow(
    modifier: Modifier = Modifier,
    tint: Color = LocalAndroidColors.current.foreground,
    items: List<ButtonRowItem>
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        items.forEach {
            when (it) {
                is ButtonRowItem.IconSpacer -> {
                    // Same minimum size as an IconButton, so spacers and icons line up slot for
                    // slot.
                    Spacer(Modifier.minimumInteractiveComponentSize())
                }
                is ButtonRowItem.Icon -> {
                    IconButton(onClick = it.onClick) {
                        Image(
                            it.painter,
                            contentDescription = it.description,
                            colorFilter = ColorFilter.tint(tint)
                        )
                    }
                }
                is ButtonRowItem.IconMenu -> {
                    // This state is tied to the item's position in the composition, so reordering
                    // items can carry an open menu over to another entry.
                    val expanded = remember { mutableStateOf(false) }

                    IconButton(onClick = { expanded.value = true }) {
                        Image(
                            it.painter,
                            contentDescription = it.description,
                            colorFilter = ColorFilter.tint(tint)
                        )
                        // Placed inside the button's content so the menu anchors to that button.
                        DropdownMenu(expanded.value, { expanded.value = false }) {
                            // The second argument closes the menu, for items that should dismiss
                            // it after a selection.
                            it.contextMenu(this) { expanded.value = false }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A layout style which has the top title bar transparent over the content
 *
 * @param backgroundColor Override the background of the screen
 * @param topContent The composable content for the top titlebar
 * @param bottomContent The composable content for the bulk of the screen
 */
@Composable
fun ScreenLockup(
    backgroundColor: Color = LocalAndroidColors.current.background,
    topContent: (@Composable () -> Unit)? = null,
    bottomContent: @Composable () -> Unit
) {
    FadeOutNavigationBar(backgroundColor) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = backgroundColor)
        ) {
            topContent?.let {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .zIndex(1f)
                        .fillMaxWidth()
                ) {
                    topContent()
                }
            }
            bottomContent()
        }
    }
}

/**
 * A styled label for use in the [TitlebarLockup]. Allows for easy allocation of modifiers to make layout changes
 *
 * @param text The label to display
 * @param modifier Modifier layouts to apply to the label
 */
@Composable
fun TitlebarLabel(
    modifier: Modifier = Modifier,
    text: String,
    style: TextStyle = LocalAndroidTextStyles.current.defaultStyle.copy(
        color = LocalAndroidColors.current.foreground,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Center,
        lineBreak = LineBreak.Heading
    )
) {

    // Held to one line, with overflow cut by an ellipsis.
    platformTextColored(
        text,
        style = style,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * A Titlebar lockup for use with back buttons
 *
 * @param modifier Apply modifiers to the root lockup
 * @param onBackClick If not null, show a back button that when clicked calls this callback
 */
@Composable
fun TitlebarLockup(
    modifier: Modifier = Modifier,
    tint: Color = LocalAndroidColors.current.foreground,
    titleContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    onBackClick: (() -> Unit)? = null
) {
    // height comes after topPadding, so the 60dp row sits below that padding rather than including
    // it.
    Row(
        modifier = modifier
            .topPadding()
            .fillMaxWidth()
            .height(60.dp)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val backIcon = rememberVectorPainter(Icons.AutoMirrored.Rounded.ArrowBack)
        // Rebuilt only when the onBackClick instance changes. With no callback, a spacer keeps the
        // start slot the same width as the back button, so the title does not shift.
        val startContent =
            remember(onBackClick) { listOf(onBackClick?.let { ButtonRowItem.Icon(backIcon, onClick = it) } ?: ButtonRowItem.IconSpacer) }

        ButtonRow(tint = tint, items = startContent)

        Spacer(modifier = Modifier.width(8.dp))

        // With no titleContent there is no weighted child, and SpaceBetween pushes the trailing
        // content to the end.
        titleContent?.let { title ->
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                title()
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // invoke() returns Unit, so the fallback runs only when trailingContent is null. The
        // spacer matches the start slot's width, so the weighted title stays centered.
        trailingContent?.invoke() ?: ButtonRow(items = listOf(ButtonRowItem.IconSpacer))
    }
}
