// Stand-in for the filekit library (io.github.vinceglb:filekit-core), which no registry serves in
// a usable Android form: only the members the app calls, picking through AndroidX activity-result
// contracts.
package io.github.vinceglb.filekit.core

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.activity.result.contract.ActivityResultContracts.OpenMultipleDocuments
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A picked file. */
class PlatformFile(val uri: Uri)

/** What may be picked: images, images and videos, or files (of the given extensions; all when empty). */
sealed class PickerType {
    data object Image : PickerType()
    data object ImageAndVideo : PickerType()
    data class File(val extensions: List<String>? = null) : PickerType()
}

/** One file, or several. */
sealed class PickerMode<Out> {
    data object Single : PickerMode<PlatformFile>()
    data class Multiple(val maxItems: Int? = null) : PickerMode<List<PlatformFile>>()
}

object FileKit {
    private var registry: ActivityResultRegistry? = null

    /** Picks go through [activity]'s activity-result registry. */
    fun init(activity: ComponentActivity) {
        registry = activity.activityResultRegistry
    }

    /** Opens the system picker; null when nothing was picked (or [init] was not called). */
    @Suppress("UNCHECKED_CAST")
    suspend fun <Out> pickFile(type: PickerType = PickerType.File(), mode: PickerMode<Out>): Out? {
        val registry = registry ?: return null
        val media = when (type) {
            PickerType.Image -> PickVisualMedia.ImageOnly
            PickerType.ImageAndVideo -> PickVisualMedia.ImageAndVideo
            is PickerType.File -> null
        }
        return when (mode) {
            PickerMode.Single -> {
                val uri = if (media != null) launch(registry, PickVisualMedia(), PickVisualMediaRequest.Builder().setMediaType(media).build())
                else launch(registry, OpenDocument(), mimeTypes(type as PickerType.File))
                uri?.let { PlatformFile(it) }
            }
            is PickerMode.Multiple -> {
                val uris = if (media != null) launch(registry, mode.maxItems?.let { PickMultipleVisualMedia(it) } ?: PickMultipleVisualMedia(), PickVisualMediaRequest.Builder().setMediaType(media).build())
                else launch(registry, OpenMultipleDocuments(), mimeTypes(type as PickerType.File))
                uris.map { PlatformFile(it) }.ifEmpty { null }
            }
        } as Out?
    }

    // "pdf" gives "application/pdf"; unknown extensions and an empty list allow any file.
    private fun mimeTypes(type: PickerType.File): Array<String> =
        type.extensions.orEmpty()
            .map { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) ?: "*/*" }
            .ifEmpty { listOf("*/*") }
            .distinct().toTypedArray()

    private suspend fun <I, O> launch(registry: ActivityResultRegistry, contract: ActivityResultContract<I, O>, input: I): O =
        suspendCancellableCoroutine { continuation ->
            lateinit var launcher: ActivityResultLauncher<I>
            launcher = registry.register("filekit-" + UUID.randomUUID(), contract) { result ->
                launcher.unregister()
                continuation.resume(result)
            }
            continuation.invokeOnCancellation { launcher.unregister() }
            launcher.launch(input)
        }
}
