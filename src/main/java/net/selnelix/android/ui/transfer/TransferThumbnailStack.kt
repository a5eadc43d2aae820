/*
 * Shows a transfer's files as a stacked set of icons. Sorted metadata keys become entries, a
 * launched effect merges the icon flows of the first four into remembered state, and the layout
 * draws whatever that state holds. The effect restarts when the entries or the thumbnail flag
 * change.
 */
package net.selnelix.android.ui.transfer

import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import kotlinx.coroutines.flow.combine
import net.selnelix.android.filetypes.FileIcon
import net.selnelix.android.filetypes.Thumbnail
import net.selnelix.android.filetypes.requestFileIcon
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.resolvePath
import net.selnelix.shared.StackLayout
import net.selnelix.shared.scaleContent

@Composable
fun TransferThumbnailStack(modifier: Modifier = Modifier, transfer: Transfer) {
    val context = LocalContext.current

    // Each entry is (has a resolved URI, URI or bare file name).
    val baseUris = transfer.metadata
        ?.let { metadata ->
            metadata.items.keys
                .sorted()
                .map {
                    // A key with no resolved path falls back to its last path segment, so
                    // "docs/a.txt" becomes "a.txt".
                    metadata.resolvePath(it)
                        ?.let { path -> Pair(true, path) }
                        ?: Pair(false, it.split("/").last())
                }
        }
        ?: emptyList()

    // Remembered without keys, so the last published icons stay on screen until the restarted
    // effect emits new ones.
    val thumbnails = remember { mutableStateOf<List<FileIcon>>(emptyList()) }

    // Thumbnails are only loaded for outgoing or completed transfers.
    val showThumbs = (transfer.direction == Transfer.Direction.Outgoing
        || transfer.status == Transfer.Status.Complete)

    // Combine the icon flows of the first four files and publish each update.
    LaunchedEffect(baseUris, showThumbs) {
        // Only entries that resolved to a path get a 400x400 thumbnail request, and only when
        // showThumbs is true; every other entry passes null. Because the keys were sorted, take(4)
        // picks the same files each time.
        combine(baseUris.take(4).map { (inBlip, uri) ->
            context.requestFileIcon(
                this,
                Uri.parse(uri),
                if (showThumbs && inBlip) Size(400, 400) else null,
            )
        }) { it.toList() }
            .collect { thumbnails.value = it }
    }

    StackLayout(modifier.fillMaxSize(), 0.8f) {
        // Uses the loaded drawable when the thumbnail is Thumbnail.Some, otherwise the file's
        // generic icon.
        val icons: List<Drawable?> = thumbnails.value
            .map { it.thumbnail.let { thumb -> if (thumb is Thumbnail.Some) thumb.drawable else it.generic } }

        icons.forEach {
            Image(painter = rememberDrawablePainter(it),
                contentDescription = null,
                modifier = Modifier
                    .scaleContent()
                    .shadow(elevation = 10.dp, shape = RoundedCornerShape(10.dp))
            )
        }
    }
}
