/*
 * Renders one page of a media gallery pager, choosing a viewer from the file type detected for the
 * given URI. Photos are loaded asynchronously through the shared Coil image loader and shown in a
 * zoomable view, where a single tap calls back to toggle the surrounding chrome. Videos go to a
 * player that is enabled only on the settled current page. Any other type shows the file's name, a
 * notice and a button that passes the open action back to the caller.
 */
package net.selnelix.android.ui.gallery

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toFile
import coil3.SingletonImageLoader
import coil3.compose.rememberAsyncImagePainter
import net.selnelix.android.filetypes.fileTypeOf
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.libblip.FileType
import net.selnelix.shared.platformTextColored

/**
 * Both flags default to false, so a caller that omits them gets a video player that stays
 * disabled.
 */
@Composable
fun GalleryPagerContent(
    url: Uri,
    isScrolling: Boolean = false,
    isCurrentPage: Boolean = false,
    onToggleChrome: () -> Unit,
    onOpenFileClick: () -> Unit
) {
    val context = LocalContext.current
    // The type is looked up on every recomposition, not remembered, and only PHOTO and VIDEO get a
    // dedicated viewer.
    when (FileType.fileTypeOf(context, url)) {
        // Images (GIFs included) go through the Coil loader, which also handles animation.
        FileType.PHOTO -> {
            // The painter is remembered across recompositions for the same URL, and
            // ContentScale.Fit keeps the whole image visible inside the page.
            val painter =
                rememberAsyncImagePainter(
                    model = url,
                    imageLoader = SingletonImageLoader.get(context),
                    contentScale = ContentScale.Fit
                )
            ZoomableImage(
                modifier = Modifier.fillMaxSize(),
                painter = painter,
                onSingleTap = { onToggleChrome() }
            )
        }
        FileType.VIDEO -> {
            GalleryVideoPlayer(
                url = url,
                videoEnabled = !isScrolling && isCurrentPage
            )
        }
        else -> {
            // Fallback: offer to open externally
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The URI's last segment is the file's name for a file URI, and works for content
                // URIs too, which toFile() rejects.
                platformTextColored(text = url.lastPathSegment.orEmpty(),
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                        textAlign = TextAlign.Center,
                        color = LocalAndroidColors.current.textPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        )
                )
                platformTextColored(text = "Gallery can't (yet) preview this type of file",
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                        textAlign = TextAlign.Center,
                        color = LocalAndroidColors.current.textSecondary)
                )
                // The button only forwards to onOpenFileClick, leaving the actual opening to the
                // caller.
                Button(onClick = { onOpenFileClick() }) {
                    platformTextColored("Open File", style = LocalAndroidTextStyles.current.defaultStyle.copy(fontSize = 16.sp))
                }
            }
        }
    }
}
