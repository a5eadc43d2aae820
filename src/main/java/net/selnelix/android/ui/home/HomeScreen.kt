package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import net.selnelix.android.ui.components.DropdownMenuItemContent

/** Cached `@Composable RowScope.() -> Unit` for the "Send photos" item. */
internal val sendPhotosItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send photos") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send files" item. */
internal val sendFilesItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send files") }

/** Cached `@Composable RowScope.() -> Unit` for the "Capture photo" item. */
internal val capturePhotoItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Capture photo") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send audio" item. */
internal val sendAudioItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send audio") }
