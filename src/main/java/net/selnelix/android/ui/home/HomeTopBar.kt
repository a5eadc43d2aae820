package net.selnelix.android.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.DropdownMenuItemContent

/** Cached `@Composable () -> Unit` for the search icon. */
internal val searchIconLambda: @Composable () -> Unit = { Image(imageVector = Icons.Rounded.Search, contentDescription = "Search", colorFilter = ColorFilter.tint(LocalAndroidColors.current.iconTint)) }

/** Cached `@Composable RowScope.() -> Unit` for the "Feedback" item. */
internal val feedbackItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Feedback") }

/** Cached `@Composable RowScope.() -> Unit` for the "Settings" item. */
internal val settingsItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Settings") }
