/*
 * Draws the home screen's top bar, which swaps between two rows in one clipped box: a header with
 * the logo, a search button and an overflow menu, and a search field. The caller decides which one
 * shows through searchVisible. The two AnimatedVisibility blocks take opposite values of it, so
 * one row leaves to the left while the other enters from the right. Search clicks, query edits,
 * focus loss, feedback and settings are passed up as callbacks. Only the menu's open flag and the
 * field's focus flag are kept here.
 */
package net.selnelix.android.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import net.selnelix.android.R
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.components.DropdownMenuItemContent
import net.selnelix.android.ui.components.SearchField
import net.selnelix.shared.isLightTheme
import net.selnelix.shared.platformTextColored
import racra.compose.smooth_corner_rect_library.AbsoluteSmoothCornerShape

@Composable
fun HomeTopBar(
    modifier: Modifier = Modifier,
    searchVisible: Boolean = false,
    onSearchClicked: () -> Unit,
    onSearchFocusLost: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    searchQuery: String,
    searchEnabled: Boolean = true,
    searching: Boolean = false,
    onFeedbackClicked: () -> Unit,
    onSettingsClicked: () -> Unit,
) {
    // Horizontal slide distance of 44dp, in pixels
    val slideOffset = (44f * LocalDensity.current.density).roundToInt()
    // clipToBounds cuts the rows at the bar's edges while they slide, so neither draws outside the
    // bar.
    Box (modifier.clipToBounds()) {
        // The header uses a negative offset: on exit it moves 44dp to the left while fading, and
        // on enter it slides back in from there.
        AnimatedVisibility(
            visible = !searchVisible,
            enter = fadeIn(defaultSpring()) + slideInHorizontally(defaultSpring()) { -slideOffset },
            exit = fadeOut(defaultSpring()) + slideOutHorizontally(defaultSpring()) { -slideOffset }
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 24.dp, end = 8.dp)
                    .height(58.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                HeaderLogo()
                Spacer(Modifier.weight(1f))

                IconButton(onClick = onSearchClicked, content = searchIconLambda)

                // This is remembered inside the header block, which leaves composition once its
                // exit animation ends. So the menu always starts closed when the header comes
                // back.
                var menuExpanded by remember { mutableStateOf(false) }
                IconButton(
                    onClick = { menuExpanded = true }
                ) {
                    Image(
                        imageVector = Icons.Rounded.MoreVert,
                        contentDescription = "Menu",
                        colorFilter = ColorFilter.tint(LocalAndroidColors.current.icon),
                    )

                    // The menu sits inside the IconButton's content, so it anchors to the button.
                    // The offset moves it 12dp left and 32dp up from there.
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        offset = DpOffset((-12).dp, (-32).dp)
                    ) {
                        // Each item runs its callback first and then closes the menu.
                        DropdownMenuItem(
                            onClick = {
                                onFeedbackClicked()
                                menuExpanded = false
                            }
                        ) {
                            Text("Give Feedback")
                        }

                        DropdownMenuItem(
                            onClick = {
                                onSettingsClicked()
                                menuExpanded = false
                            }
                        ) {
                            Text("Settings")
                        }
                    }
                }
            }
        }

        // The search field enters from the right with a positive offset as the header leaves to
        // the left, using the same spring and distance.
        AnimatedVisibility(
            visible = searchVisible,
            enter = fadeIn(defaultSpring()) + slideInHorizontally(defaultSpring()) { slideOffset },
            exit = fadeOut(defaultSpring()) + slideOutHorizontally(defaultSpring()) { slideOffset }
        ) {
            // These remembered values and the LaunchedEffect below start fresh each time the field
            // enters, because the block leaves composition after its exit animation.
            var searchFocused by remember { mutableStateOf(false) }
            val focusRequester = remember { FocusRequester() }
            // Keyed on Unit, so focus is requested once per entry. Opening the search puts the
            // cursor in the field without a tap.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
            SearchField(
                value = searchQuery,
                placeholder = "Search for someone to send to",
                enabled = searchEnabled,
                searching = searching,
                focusRequester = focusRequester,
                onValueChange = { onSearchQueryChange(it) },
                onFocusChange = remember(onSearchFocusLost) {
                    { focused ->
                        if (searchFocused && !focused) {
                            // This fires only on a change from focused to unfocused. The first
                            // report, while searchFocused is still false, never calls back, and
                            // neither does a repeated unfocused report.
                            onSearchFocusLost()
                        }
                        // The flag is updated so the next report can be compared against it. The
                        // remembered lambda is rebuilt only when onSearchFocusLost changes.
                        searchFocused = focused
                    }
                }
            )
        }
    }
}

/**
 * Stiffness 400 with the spring's default damping ratio of 1, so the fades and slides of both rows
 * settle without bouncing.
 */
private fun <T> defaultSpring(): SpringSpec<T> = spring(stiffness = 400f)

@Composable
private fun HeaderLogo() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 34dp tile in the primary colour with smoothed 10dp corners, holding a 20dp logo tinted
        // white.
        Box (
            modifier = Modifier
                .clip(AbsoluteSmoothCornerShape(10.dp, 120, 10.dp, 120, 10.dp, 120, 10.dp, 120))
                .size(34.dp, 34.dp)
                .background(LocalAndroidColors.current.primary),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.ic_logo),
                contentDescription = "logo",
                modifier = Modifier.size(20.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
        // The size is 24dp converted to sp, so the font scale cancels out and the name keeps its
        // size when the user enlarges system text. At a font scale of 1.3, toSp gives about
        // 18.5sp, which renders at 24dp. The colour is primary in the light theme and white
        // otherwise.
        platformTextColored(
            text = "Wisp",
            style = LocalAndroidTextStyles.current.display.copy(
                color = if (isLightTheme()) LocalAndroidColors.current.primary else Color.White,
                fontSize = with(LocalDensity.current) { 24.dp.toSp() },
                fontWeight = FontWeight.ExtraBold
            )
        )
    }
}

/** Cached `@Composable () -> Unit` for the search icon. */
internal val searchIconLambda: @Composable () -> Unit = { Image(imageVector = Icons.Rounded.Search, contentDescription = "Search", colorFilter = ColorFilter.tint(LocalAndroidColors.current.iconTint)) }

/** Cached `@Composable RowScope.() -> Unit` for the "Feedback" item. */
internal val feedbackItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Feedback") }

/** Cached `@Composable RowScope.() -> Unit` for the "Settings" item. */
internal val settingsItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Settings") }
