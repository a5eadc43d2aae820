/*
 * Draws the top header of the transfer screen: a row for the current transfer, a search field
 * below it, and a back button laid over the start edge. One remembered focus flag, set by the
 * search field, drives two animations. While the field is focused, the transfer row collapses and
 * the back button fades away. The `active` flag enables the search field and sets its opacity, and
 * it also goes to the row. The `modifier` parameter is applied to the search field rather than to
 * the outer box.
 */
package net.selnelix.android.ui.transfer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.SearchField
import net.selnelix.android.ui.util.bottomInnerShadow
import net.selnelix.libblip.frontend.Transfer

@Composable
fun TransferHeader(
    modifier: Modifier = Modifier,
    transfer: Transfer?,
    active: Boolean,
    searching: Boolean,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    onBack: () -> Unit
) {
    // Written only by the search field's focus callback, and read by both the row visibility and
    // the back-button alpha, so they stay in sync.
    val searchFieldFocused = remember { mutableStateOf(false) }
    val color = LocalAndroidColors.current

    Box(modifier = Modifier
        .fillMaxWidth()
        .background(
            color.background,
            shape = RectangleShape,
        )
        .bottomInnerShadow(Color.Black.copy(alpha = 0.015f), 30.dp)
        .statusBarsPadding()
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Hides the transfer row while searching so the field moves to the top. Expanding
            // takes 200 ms and collapsing takes 333 ms.
            AnimatedVisibility(
                !searchFieldFocused.value,
                enter = fadeIn(animationSpec = tween(200)) + expandVertically(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(333)) + shrinkVertically(animationSpec = tween(333)),
            ) {
                // The target state is the pair, so a cross-fade runs when either the transfer or
                // the active flag changes, not only when the transfer object does.
                AnimatedContent(
                    targetState = Pair(transfer, active),
                    transitionSpec = {
                        fadeIn() togetherWith fadeOut()
                    },
                    label = ""
                ) {
                    TransferRow(
                        transfer = it.first,
                        active = it.second
                    )
                }
            }

            // Fades the field to 0.3 when inactive. The value is read inside graphicsLayer, so the
            // per-frame change redraws the layer without recomposing the field.
            val alpha = animateFloatAsState(if (active) 1.0f else 0.3f, label = "")

            SearchField(
                modifier = modifier
                    .fillMaxWidth()
                    .graphicsLayer { this.alpha = alpha.value },
                value = searchQuery,
                placeholder = "Search for someone to send to",
                enabled = active,
                searching = searching,
                onValueChange = onSearchQueryChange,
                onFocusChange = { searchFieldFocused.value = it }
            )
        }

        // This alpha is 1 when unfocused and 0 when focused, and it also drives the button's
        // vertical offset: at 1 the offset is 6 dp, and at 0 it is 6 − 60 = −54 dp. The button is
        // drawn after the column, so it sits on top of it.
        val alpha = animateFloatAsState(
            targetValue = if (searchFieldFocused.value) 0.0f else 1.0f,
            label = ""
        )

        // Back button slides up and fades out while the search field is focused
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = 12.dp, y = (6 - 60 * (1 - alpha.value)).dp)
                .alpha(alpha.value),
        ) {
            // The tint comes from the same theme colours used for the background.
            Icon(
                imageVector = Icons.Rounded.ArrowBack,
                contentDescription = "back",
                tint = LocalAndroidColors.current.label
            )
        }
    }
}
