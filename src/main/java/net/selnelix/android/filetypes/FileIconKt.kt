@file:JvmName("FileIconKt")

package net.selnelix.android.filetypes

import android.content.Context
import android.net.Uri
import android.util.Size

import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.size.SizeResolver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import net.selnelix.libblip.FileType

/**
 * For photos, videos and raw photos given a thumbnail size, the flow starts as Pending and later
 * holds the loaded result. Every other case is fixed at None.
 */
fun Context.Request(scope: CoroutineScope, file: Uri, thumbnailSize: Size?): StateFlow<FileIcon> {
    val fileType = FileType.fileTypeOf(this, file)
    val icon = getDrawable(when (fileType) {
        FileType.AUDIO -> R.drawable.filetype_audio
        FileType.BINARY -> R.drawable.filetype_binary
        FileType.DISK_IMAGE -> R.drawable.filetype_disk_image
        FileType.PHOTO -> R.drawable.filetype_photo
        FileType.RAW_PHOTO -> R.drawable.filetype_raw_photo
        FileType.DOCUMENT -> R.drawable.filetype_document
        FileType.PDF -> R.drawable.filetype_pdf
        FileType.ARCHIVE -> R.drawable.filetype_archive
        FileType.SPREADSHEET -> R.drawable.filetype_spreadsheet
        FileType.TEXT -> R.drawable.filetype_text
        FileType.PRESENTATION -> R.drawable.filetype_presentation
        FileType.VIDEO -> R.drawable.filetype_video
        else -> R.drawable.filetype_unknown
    })!!

    // Media files start with a pending thumbnail that is filled in once it has loaded.
    if (thumbnailSize != null && fileType in listOf(FileType.PHOTO, FileType.VIDEO, FileType.RAW_PHOTO))
        return MutableStateFlow(FileIcon(icon, Thumbnail.Pending)).apply {
            // If scope is cancelled before loading finishes, the flow stays Pending.
            scope.launch {
                value = FileIcon(icon, mediaThumbnail(file, thumbnailSize))
            }
        }
    else
        return MutableStateFlow(FileIcon(icon, Thumbnail.None))
}

suspend fun Context.mediaThumbnail(file: Uri, thumbnailSize: Size): Thumbnail {
    val loader = SingletonImageLoader.get(this)
    val request = ImageRequest.Builder(this)
        .data(file)
        .size(SizeResolver(coil3.size.Size(thumbnailSize.width, thumbnailSize.height)))
        .build()
    // A failed load yields no image, so the thumbnail becomes None rather than staying Pending.
    return loader.execute(request).image?.let {
        Thumbnail.Some(it.asDrawable(resources))
    } ?: Thumbnail.None
}
