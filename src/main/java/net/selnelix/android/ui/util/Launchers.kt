/*
 * Wraps callback-based Android permission and activity-result launchers as suspend functions for
 * Compose. Each launcher's result callback sends into a remembered Channel from a new coroutine on
 * Dispatchers.Default, while the suspending side starts the request and then waits on receive. The
 * content picker and camera functions first request storage permission on older SDK levels, then
 * launch. The camera path creates a MediaStore row, passes its URI to TakePicture, and deletes the
 * row if no picture was taken.
 */
package net.selnelix.android.ui.util

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.selnelix.libblip.logger
import net.selnelix.shared.ContentPicker
import net.selnelix.shared.rememberContentPickerLauncher
import handlers.ReportErrorRunnable
import java.util.UUID

/**
 * Returns a permission state that can be requested multiple times using [SuspendingPermissionState.request].
 *
 * @see [rememberPermissionState].
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberSuspendingPermissionState(): SuspendingPermissionState {
    // Remembered so that the permission callback and the request lambda share one channel across
    // recompositions; an unbuffered channel makes each send wait for a matching receive.
    val results = remember { Channel<Boolean>() }

    // The callback is not suspending, so the result is handed off through a new coroutine, since
    // send can suspend.
    val mutablePermissionState = rememberPermissionState(
        permission = Manifest.permission.READ_EXTERNAL_STORAGE,
        onPermissionResult = { isGranted ->
            CoroutineScope(Dispatchers.Default).launch {
                results.send(isGranted)
            }
        }
    )

    return SuspendingPermissionState(
        mutablePermissionState.status
    ) {
        // Throws "ActivityResultLauncher cannot be null" when no launcher is attached
        mutablePermissionState.launchPermissionRequest()
        // Waits for the callback's result; the received boolean is discarded and the status is
        // read again instead.
        results.receive()
        // The permission state is refreshed before the result callback runs.
        mutablePermissionState.status
    }
}

/**
 * Returns a launcher that picks content, asking first (below Android 13) for the storage
 * permission.
 */
@Composable
fun rememberGreedyContentPickerLauncher(): suspend (ContentPicker.Options) -> List<String> {
    val state = rememberSuspendingPermissionState()
    val launcher = rememberContentPickerLauncher()
    // Each call captures the remembered permission state and picker launcher, so repeated calls
    // reuse them.
    return { options -> greedyContentPicker(state, launcher, options) }
}

/**
 * Returns a launcher that takes a photo with the camera into the shared pictures and gives its
 * URI, or null when cancelled or failed.
 */
@Composable
fun rememberCameraLauncher(): suspend (CameraLauncherOptions) -> Uri? {
    val context = LocalContext.current
    val state = rememberNuancedPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val channel = remember { Channel<Boolean>() }
    // TakePicture reports true only when an image was saved to the URI passed in.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture(), sendToChannel(channel))
    // Keyed on the launcher so the wrapper is rebuilt only if a different launcher is returned.
    val launch = remember(launcher) { SuspendingLauncher<Uri, Boolean> { suspendingLaunch(launcher, channel, it) } }
    return { options -> cameraLaunch(state, context, launch, options) }
}

private suspend inline fun cameraLaunch(
    state: NuancedPermissionState,
    context: Context,
    launch: SuspendingLauncher<Uri, Boolean>,
    options: CameraLauncherOptions
): Uri? {
    // A filename() of "IMG" gives the display name "IMG.jpg"; RELATIVE_PATH is added only from API
    // 29 (Q).
    val contentValues = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, options.filename() + ".jpg")
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, options.directory)
        }
    }

    // Only API 28 and below ask for write access here; requestPermission is not suspending, so it
    // returns right after calling the request callback.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
        if (!state.granted) {
            NuancedPermissionState.requestPermission(state)
        }
    }

    // The !! turns a null insert result into an exception, so a failed insert and a thrown one
    // both take the catch path.
    val fileUrl = try {
        context.contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
        )!!
    } catch (exception: Exception) {
        logger.error(
            "creating blank image file for camera",
            "exception" to exception,
            "contentValues" to contentValues
        )
        // The error report is posted to run on the context's main thread.
        Handler(context.mainLooper).post(
            ReportErrorRunnable(
                context,
                exception
            )
        )
        return null
    }

    // Suspends until the TakePicture result comes back through the channel.
    val taken = launch.launch(fileUrl)
    if (!taken) {
        // Deletes the blank row created above so that a cancelled or failed capture leaves no
        // empty image entry.
        context.contentResolver.delete(fileUrl, null, null)
        return null
    }

    return fileUrl
}

@OptIn(ExperimentalPermissionsApi::class)
private suspend inline fun greedyContentPicker(
    state: SuspendingPermissionState,
    launcher: suspend (ContentPicker.Options) -> List<String>,
    options: ContentPicker.Options
): List<String> {
    // From API 33 (TIRAMISU) on, the picker launches without this request.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        if (state.status != PermissionStatus.Granted) {
            state.request()
        }
    }

    return launcher(options)
}

private suspend fun <Input, Output> suspendingLaunch(
    launcher: ManagedActivityResultLauncher<Input, *>,
    channel: Channel<Output>,
    input: Input
): Output {
    launcher.launch(input)
    // The receive runs even if the caller is cancelled, so the sent result is consumed and is not
    // left for the next launch to receive.
    return withContext(NonCancellable) {
        channel.receive()
    }
}

// Forwards each launcher result to the given channel.
private fun <Output> sendToChannel(channel: Channel<Output>): (Output) -> Unit =
    { result: Output ->
        CoroutineScope(Dispatchers.Default).launch {
            channel.send(result)
        }
    }

/**
 * Each call returns a new random UUID string.
 */
private fun newKey(): String = UUID.randomUUID().toString()
