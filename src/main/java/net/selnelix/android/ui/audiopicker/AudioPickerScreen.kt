/*
 * Picks one audio file from MediaStore for another screen. The screen requests the read permission
 * suited to the SDK level, loads the files on the IO dispatcher once it is granted, and shows them
 * in a lazy list; a tap sends back a one-element URI list. queryAudioFiles reads id, title, artist
 * and duration sorted by title, and builds each content URI from the id.
 */
package net.selnelix.android.ui.audiopicker

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selnelix.android.ui.gallery.formatPosition
import net.selnelix.android.ui.list.ListRow
import net.selnelix.android.ui.list.ListRowText
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.NavResultWriter
import net.selnelix.android.ui.util.NuancedPermissionState
import net.selnelix.android.ui.util.rememberNuancedPermissionState
import net.selnelix.android.ui.util.topPadding

/** Lists the device's audio files; the chosen one's URI is written to [resultWriter], then the screen goes back. */
@Composable
fun AudioPickerScreen(resultWriter: NavResultWriter<List<String>>) {
    val navController = LocalNavController.current
    val context = LocalContext.current
    // From Android 13, reading audio needs READ_MEDIA_AUDIO; older versions use
    // READ_EXTERNAL_STORAGE.
    val permission = rememberNuancedPermissionState(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE
    )
    // Keyed on granted: asks on first composition and again whenever the grant turns false, and
    // does nothing while granted.
    LaunchedEffect(permission.granted) {
        if (!permission.granted) NuancedPermissionState.requestPermission(permission)
    }
    // Starts as an empty list and reruns when granted changes; without the permission the list
    // stays empty.
    val files by produceState(emptyList<AudioFile>(), permission.granted) {
        if (permission.granted) value = withContext(Dispatchers.IO) { queryAudioFiles(context) }
    }

    ScreenLockup(
        topContent = {
            TitlebarLockup(
                titleContent = AudioPickerScreenSingletons.titleBar,
                onBackClick = { navController.navigateUp() },
            )
        },
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().topPadding().padding(top = 60.dp),
            contentPadding = PaddingValues(8.dp),
        ) {
            items(files) { file ->
                ListRow(
                    onClick = {
                        resultWriter.write(listOf(file.contentUri.toString()))
                        navController.navigateUp()
                    },
                ) {
                    // A row without a title shows the URI's last segment, which is the row id. The
                    // subtitle joins only the parts present with a middle dot, so with neither
                    // artist nor duration it is empty.
                    ListRowText(
                        title = file.title ?: file.contentUri.lastPathSegment.orEmpty(),
                        subtitle = listOfNotNull(file.artist, file.duration?.let { formatPosition(it.toFloat()) })
                            .joinToString(" · "),
                    )
                }
            }
        }
    }
}

/**
 * Gives an empty list when the resolver returns no cursor; use closes the cursor even if reading
 * throws.
 */
private fun queryAudioFiles(context: Context): List<AudioFile> {
    val collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.DURATION,
    )
    return context.contentResolver.query(collection, projection, null, null, "${MediaStore.Audio.Media.TITLE} ASC")
        ?.use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    // Columns are read by their position in projection, 0 _ID to 3 DURATION, so
                    // reordering projection means changing these indexes. A null duration stays
                    // null instead of being read as a number.
                    add(
                        AudioFile(
                            title = cursor.getString(1),
                            artist = cursor.getString(2),
                            duration = if (cursor.isNull(3)) null else cursor.getInt(3),
                            contentUri = ContentUris.withAppendedId(collection, cursor.getLong(0)),
                        )
                    )
                }
            }
        }
        .orEmpty()
}
