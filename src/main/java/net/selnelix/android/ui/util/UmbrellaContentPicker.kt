package net.selnelix.android.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.awaitNavigationResult
import net.selnelix.shared.ContentPicker

/** What the send menus pick: photos and videos, files, a camera shot, or audio. */
enum class UmbrellaContentPickerType { PhotosAndVideos, Files, Camera, Audio }

/**
 * Turns the suspending picker into a plain callback: each call starts its own coroutine in the
 * composition's scope, so several picks can run at once, and a pick still pending when this
 * composable leaves composition is cancelled without calling onContentPicked.
 */
@Composable
fun rememberNonSuspendingUmbrellaContentPickerLauncher(
    onContentPicked: (List<String>) -> Unit,
): (UmbrellaContentPickerType) -> Unit {
    val contentPicker = rememberUmbrellaContentPickerLauncher()
    val scope = rememberCoroutineScope()

    return { contentPickerType: UmbrellaContentPickerType ->
        scope.launch {
            val contentUris = contentPicker(contentPickerType)
            onContentPicked(contentUris)
        }
    }
}

/**
 * A wrapper around ContentPicker's launchers where the calls to the different permissions or
 * launcher implementations is abstracted away.
 */
@Composable
fun rememberUmbrellaContentPickerLauncher(): suspend (UmbrellaContentPickerType) -> List<String> {
    val greedyContentPicker = rememberGreedyContentPickerLauncher()

    // For camera captures
    val cameraLauncher = rememberCameraLauncher()

    val navController = LocalNavController.current
    // With no keys, remember builds this lambda once and returns the same instance on every
    // recomposition, keeping the launchers and nav controller captured at first composition.
    return remember<suspend (UmbrellaContentPickerType) -> List<String>> {
        { contentPickerType ->
            when (contentPickerType) {
                // Both gallery and file picks allow several items, so the result list can hold any
                // number of URIs.
                UmbrellaContentPickerType.PhotosAndVideos -> {
                    greedyContentPicker(
                        ContentPicker.Options(
                            contentType = ContentPicker.ContentType.ImageAndVideo,
                            multiple = true,
                        )
                    )
                }
                UmbrellaContentPickerType.Files -> {
                    greedyContentPicker(
                        ContentPicker.Options(
                            contentType = ContentPicker.ContentType.File(),
                            multiple = true,
                        )
                    )
                }
                UmbrellaContentPickerType.Camera -> {
                    val cameraCaptureUri = cameraLauncher(CameraLauncherOptions())

                    // A missing capture gives an empty list; a capture gives a one-item list with
                    // its URI string.
                    listOfNotNull(cameraCaptureUri?.toString())
                }
                UmbrellaContentPickerType.Audio -> {
                    // The result id handed to this lambda is put into the audioPicker route so
                    // that screen can send its list back; a null result becomes an empty list.
                    navController.awaitNavigationResult<List<String>> { resultId: Int ->
                        navController.navigate("audioPicker/$resultId")
                    }?.map {
                        it.toString()
                    } ?: emptyList()
                }
            }
        }
    }
}
