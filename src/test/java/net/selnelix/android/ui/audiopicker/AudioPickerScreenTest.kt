/*
 * Exercises the home screen's send-audio path against a MediaStore content provider that holds two
 * songs. Before launch, the test saves a State with completed onboarding and one connection,
 * registers the provider under MediaStore.AUTHORITY and grants READ_MEDIA_AUDIO. It then
 * long-presses the peer, opens the picker and chooses a song. Finally it checks that the App's
 * Core holds exactly one transfer, to that peer, carrying that song's display name.
 */
package net.selnelix.android.ui.audiopicker

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import java.io.File
import net.selnelix.android.App
import net.selnelix.android.MainActivity
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.User
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Users
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Sending audio to a peer from home: the audio picker lists the device's audio and returns the one chosen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AudioPickerScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** The device's MediaStore with two songs: any projection of them, and their bytes. */
    class Media : ContentProvider() {
        // Rows keyed by MediaStore column names. Each _id matches the last path segment of a
        // single-item URI.
        private val songs = listOf(
            mapOf("_id" to 1L, "title" to "Morning", "artist" to "Ann", "duration" to 61_000, "_display_name" to "morning.mp3", "_size" to 4L),
            mapOf("_id" to 2L, "title" to "Evening", "artist" to "Bob", "duration" to 75_000, "_display_name" to "evening.mp3", "_size" to 4L),
        )

        // Returns only the requested columns, in the order asked, with null for any column a song
        // lacks. It ignores selection, args and order, and with no projection returns just _id.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val columns = projection ?: arrayOf("_id")
            return MatrixCursor(columns).apply {
                // A URI ending in "media" lists every song, and one ending in an id lists only
                // that song. For example, a URI ending in 2 yields only Evening. Any other URI
                // gives an empty cursor.
                songs.filter { uri.lastPathSegment == "media" || uri.lastPathSegment == "${it["_id"]}" }
                    .forEach { song -> addRow(columns.map { song[it] }) }
            }
        }

        // Every URI opens a fresh 4-byte temp file read-only, which agrees with the _size of 4 in
        // both rows.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val file = File.createTempFile("song", ".mp3").apply { writeBytes(ByteArray(4)) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        override fun getType(uri: Uri) = "audio/mpeg"
        override fun onCreate() = true
        // Writes change nothing: insert returns null, and delete and update report zero rows.
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun listsTheDevicesAudioFilesAndReturnsTheChosenOne() {
        // Bob, a person the user knows, in the State the App starts from.
        val filesDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir/files").toFile()
        // Robolectric's temp directory holds the app's data dir under this name, and the App reads
        // state.dat from its files subdirectory when it starts.
        filesDir.mkdirs()
        val state = State(
            onboarding = Onboarding(Onboarding.Step(Onboarding.Step.Kind.Complete)),
            users = Users(byId = mapOf("u2" to User(id = "u2", name = "Bob")), connections = listOf("u2")),
        )
        File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(state))
        // Registered before launch so that the picker's MediaStore queries reach this provider.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)

        ActivityScenario.launch(MainActivity::class.java).use {
            // A long press on the connected peer opens its menu, which offers Send audio.
            rule.onNodeWithText("Bob").performTouchInput { longClick() }
            rule.onNodeWithText("Send audio").performClick()
            // Waits up to 10 s for the picker to load its list from the provider.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Morning").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Evening").performClick()
            // Choosing a song makes the App's Core create a transfer. The test polls the Core's
            // state for up to 10 s.
            rule.waitUntil(10_000) { App.core().state.value.transfers.isNotEmpty() }
            val transfer = App.core().state.value.transfers.values.single()
            assertEquals(PeerId(userId = "u2"), transfer.peerId)
            // The item is keyed by the provider's _display_name, not by the temp file's name.
            assertEquals(setOf("evening.mp3"), transfer.metadata!!.items.keys)
        }
    }
}
