/*
 * Works out what kind of file a URI points to and builds a StateFlow of its icon. `fileTypeOf`
 * checks the extension table first, then a MIME type, then the MIME type's top-level part.
 * `requestFileIcon` turns that type into a drawable. For photos, raw photos and videos, when a
 * thumbnail size is given, it also starts a Coil load through `mediaThumbnail`, which replaces the
 * flow's Pending thumbnail once it finishes.
 */
@file:JvmName("FileIconKt")

package net.selnelix.android.filetypes

import android.content.Context
import android.net.Uri
import android.util.Size
import android.webkit.MimeTypeMap

import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.size.SizeResolver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import net.selnelix.android.R
import net.selnelix.libblip.FileType

// Extensions that say more than (or are missing from) the platform's MIME table.
private val typeByExtension: Map<String, FileType> = mapOf(
    FileType.PHOTO to "jpg jpeg png gif webp heic heif bmp",
    FileType.RAW_PHOTO to "dng cr2 cr3 nef arw orf rw2 raf",
    FileType.VIDEO to "mp4 m4v mov mkv webm 3gp avi",
    FileType.AUDIO to "mp3 m4a aac wav flac ogg opus",
    FileType.PDF to "pdf",
    FileType.DOCUMENT to "doc docx odt rtf pages",
    FileType.SPREADSHEET to "xls xlsx ods csv numbers",
    FileType.PRESENTATION to "ppt pptx odp key",
    FileType.TEXT to "txt md",
    FileType.ARCHIVE to "zip tar gz tgz bz2 xz 7z rar",
    FileType.DISK_IMAGE to "dmg iso img",
    FileType.BINARY to "exe msi apk bin so dll",
).flatMap { (type, extensions) -> extensions.split(" ").map { it to type } }.toMap()

/**
 * Used only when the extension lookup finds nothing. Exact MIME strings that are not listed here
 * fall back to the top-level type check in `fileTypeOf`.
 */
private val typeByMimeType: Map<String, FileType> = mapOf(
    "application/pdf" to FileType.PDF,
    "application/msword" to FileType.DOCUMENT,
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to FileType.DOCUMENT,
    "application/vnd.oasis.opendocument.text" to FileType.DOCUMENT,
    "application/vnd.ms-excel" to FileType.SPREADSHEET,
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to FileType.SPREADSHEET,
    "application/vnd.oasis.opendocument.spreadsheet" to FileType.SPREADSHEET,
    "text/csv" to FileType.SPREADSHEET,
    "application/vnd.ms-powerpoint" to FileType.PRESENTATION,
    "application/vnd.openxmlformats-officedocument.presentationml.presentation" to FileType.PRESENTATION,
    "application/vnd.oasis.opendocument.presentation" to FileType.PRESENTATION,
    "application/zip" to FileType.ARCHIVE,
    "application/x-tar" to FileType.ARCHIVE,
    "application/gzip" to FileType.ARCHIVE,
    "application/x-7z-compressed" to FileType.ARCHIVE,
    "application/vnd.rar" to FileType.ARCHIVE,
    "application/x-iso9660-image" to FileType.DISK_IMAGE,
    "application/x-apple-diskimage" to FileType.DISK_IMAGE,
    "application/vnd.android.package-archive" to FileType.BINARY,
    "image/x-adobe-dng" to FileType.RAW_PHOTO,
)

/**
 * What [uri] holds, by its file extension, else by its MIME type (the content resolver's for
 * content URIs, else the extension's): "a.jpg" is a PHOTO, "b.xyz" is UNKNOWN.
 */
fun FileType.Companion.fileTypeOf(context: Context, uri: Uri): FileType {
    // A null last segment or a name with no dot gives "", which matches no key in
    // `typeByExtension`. For "Photo.JPG" the extension is "jpg", so the result is PHOTO.
    val extension = uri.lastPathSegment.orEmpty().substringAfterLast('.', "").lowercase()
    typeByExtension[extension]?.let { return it }
    // Only content URIs ask the resolver. Other URIs, or a resolver that returns null, fall
    // through to the platform table. If both give null, the result is UNKNOWN.
    val mimeType = (if (uri.scheme == "content") context.contentResolver.getType(uri) else null)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        ?: return FileType.UNKNOWN
    typeByMimeType[mimeType]?.let { return it }
    // For example, "image/svg+xml" is not in `typeByMimeType`, so its "image" prefix maps it to
    // PHOTO.
    return when (mimeType.substringBefore('/')) {
        "image" -> FileType.PHOTO
        "video" -> FileType.VIDEO
        "audio" -> FileType.AUDIO
        "text" -> FileType.TEXT
        else -> FileType.UNKNOWN
    }
}

/**
 * Returns at once, with the generic icon already set. Only the media branch updates the flow
 * later. For every other case it keeps its first value.
 */
fun Context.requestFileIcon(scope: CoroutineScope, file: Uri, thumbnailSize: Size?): StateFlow<FileIcon> {
    val fileType = FileType.fileTypeOf(this, file)
    // The `else` branch covers UNKNOWN and any FileType not listed above.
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
        // The flow is handed back while the load is still running. If the scope is cancelled
        // first, the thumbnail stays Pending.
        return MutableStateFlow(FileIcon(icon, Thumbnail.Pending)).apply {
            scope.launch {
                value = FileIcon(icon, mediaThumbnail(file, thumbnailSize))
            }
        }
    else
        return MutableStateFlow(FileIcon(icon, Thumbnail.None))
}

/**
 * Loads through the app-wide Coil loader at the requested size. Returns None when the result
 * carries no image, so callers never see Pending from here.
 */
suspend fun Context.mediaThumbnail(file: Uri, thumbnailSize: Size): Thumbnail {
    val loader = SingletonImageLoader.get(this)
    val request = ImageRequest.Builder(this)
        .data(file)
        .size(SizeResolver(coil3.size.Size(thumbnailSize.width, thumbnailSize.height)))
        .build()
    return loader.execute(request).image?.let {
        Thumbnail.Some(it.asDrawable(resources))
    } ?: Thumbnail.None
}
