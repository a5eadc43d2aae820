package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import net.selnelix.android.ui.components.DropdownMenuItemContent

/** Cached `@Composable () -> Unit` showing the placeholder peer cell. */
internal val peerTrayCellsLambda: @Composable () -> Unit = { peerTrayPlaceholderCell() }

/** Cached `@Composable RowScope.() -> Unit` for the "Send photos" item. */
internal val peerSendPhotosItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send photos") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send files" item. */
internal val peerSendFilesItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send files") }

/** Cached `@Composable RowScope.() -> Unit` for the "Capture photo" item. */
internal val peerCapturePhotoItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Capture photo") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send audio" item. */
internal val peerSendAudioItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send audio") }

/** Cached `@Composable RowScope.() -> Unit` for the "Remove" item. */
internal val peerRemoveItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Remove") }

/** Cached `@Composable RowScope.() -> Unit` for the "Block" item. */
internal val peerBlockItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Block") }
