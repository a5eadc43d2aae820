package net.selnelix.android.ui.home

import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.selnelix.android.ui.util.UmbrellaContentPickerType

/**
 * Content of the send menu. Its expansion follows menuOpen, and each item passes its
 * picker type to the callback.
 */
@Composable
internal fun SendMenuContent(
    menuOpen: MutableState<Boolean>,
    onPick: (UmbrellaContentPickerType) -> Unit
) {
    // The menu shows only while menuOpen is true. Dismissing only sets it to false
    // and never calls the picker callback.
    DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
        // The photos, files and camera items close the menu before they forward their type.
        DropdownMenuItem(
            onClick = {
                menuOpen.value = false
                onPick(UmbrellaContentPickerType.PhotosAndVideos)
            },
            content = sendPhotosItemLambda,
        )
        DropdownMenuItem(
            onClick = {
                menuOpen.value = false
                onPick(UmbrellaContentPickerType.Files)
            },
            content = sendFilesItemLambda,
        )
        DropdownMenuItem(
            onClick = {
                menuOpen.value = false
                onPick(UmbrellaContentPickerType.Camera)
            },
            content = capturePhotoItemLambda,
        )
        // The audio item forwards the Audio type and leaves the menu open.
        DropdownMenuItem(
            onClick = { onPick(UmbrellaContentPickerType.Audio) },
            content = sendAudioItemLambda,
        )
    }
}
