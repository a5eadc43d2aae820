/*
 * Turns picker options into a FileKit picker type and mode, runs the picker, and returns the
 * picked files' URIs as strings, or null when the picker yields no result.
 */
package net.selnelix.shared

import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType

suspend fun ContentPicker.launch(options: ContentPicker.Options): List<String>? {
    // Exhaustive over the sealed ContentType, so adding a subtype forces a branch here.
    val type = when (val contentType = options.contentType) {
        is ContentPicker.ContentType.File -> PickerType.File(contentType.extensions)
        is ContentPicker.ContentType.Image -> PickerType.Image
        is ContentPicker.ContentType.ImageAndVideo -> PickerType.ImageAndVideo
    }

    val files = if (options.multiple) {
        FileKit.pickFile(type = type, mode = PickerMode.Multiple())
    } else {
        // Wraps the single result in a one-element list so that both branches yield a list.
        FileKit.pickFile(type = type, mode = PickerMode.Single)?.let { listOf(it) }
    }

    return files?.map { it.uri.toString() }
}
