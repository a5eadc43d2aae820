package net.selnelix.android.ui.home

import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import net.selnelix.android.ui.util.UmbrellaContentPickerType

/**
 * Content of the send menu. Its expansion follows the shared state, and each item passes its
 * picker type to the callback.
 */
@Composable
internal fun PermissionMenuContent(
    state: MutableState<Boolean>,
    function: (UmbrellaContentPickerType) -> Unit
) {
    // The menu shows only while the shared state is true. Dismissing only sets the state to false
    // and never calls the picker callback.
    DropdownMenu(expanded = state.value, onDismissRequest = { state.value = false }) {
        // The photos, files and camera items clear the state before they forward their type.
        DropdownMenuItem(
            onClick = {
                state.value = false
                function(UmbrellaContentPickerType.PhotosAndVideos)
            },
            content = sendPhotosItemLambda,
        )
        DropdownMenuItem(
            onClick = {
                state.value = false
                function(UmbrellaContentPickerType.Files)
            },
            content = sendFilesItemLambda,
        )
        DropdownMenuItem(
            onClick = {
                state.value = false
                function(UmbrellaContentPickerType.Camera)
            },
            content = capturePhotoItemLambda,
        )
        // The audio item forwards the Audio type and leaves the state unchanged.
        DropdownMenuItem(
            onClick = { function(UmbrellaContentPickerType.Audio) },
            content = sendAudioItemLambda,
        )
    }
}
