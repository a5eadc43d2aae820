/*
 * Opens a transfer's files from the home grid into the gallery and checks paging and sharing.
 * Before MainActivity starts, each test writes real files, plus a State and metadata from
 * saveTransfer, into the App's files dir. It then clicks the grid cell's Received status and waits
 * on the pager's position text. One test uses plain file paths for an image and a video. The other
 * uses the app's FileProvider content URIs for a photo and a PDF.
 */
package net.selnelix.android.ui.gallery

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.core.content.IntentCompat
import androidx.test.core.app.ActivityScenario
import bsarchive.Metadata
import java.io.File
import java.time.Instant
import net.selnelix.android.MainActivity
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.User
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Users
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Files of a transfer opened from the home grid, as the app does. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GalleryScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Polls for up to 10 s until any node has exactly this text; waitUntil throws on timeout.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The App's files dir, made if missing. */
    private val filesDir: File
        get() = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir/files").toFile().apply { mkdirs() }

    /** Saves, in the State the App starts from, a Complete transfer t1 of [paths] (name to real path) with Bob. */
    private fun saveTransfer(direction: Transfer.Direction, paths: Map<String, String>) {
        // The metadata file is stored under TransferMetadata with the transfer id as its name, so
        // the directory must exist first.
        File(filesDir, "TransferMetadata").mkdirs()
        // Every item gets size 10, the length of the files the tests write. realPaths maps each
        // display name to where its bytes are.
        val metadata = Metadata(
            realPaths = paths,
            items = paths.mapValues { Metadata.Item(file_ = Metadata.File(size = 10)) },
        )
        File(filesDir, "TransferMetadata/t1.pb").writeBytes(Metadata.ADAPTER.encode(metadata))
        // The Complete status and the given direction decide how the home grid labels the cell.
        val transfer = Transfer(
            id = "t1", peerId = PeerId(userId = "u2"), metadata = metadata, created_at = Instant.now(),
            direction = direction, status = Transfer.Status.Complete,
        )
        val state = State(
            onboarding = Onboarding(Onboarding.Step(Onboarding.Step.Kind.Complete)),
            users = Users(byId = mapOf("u2" to User(id = "u2", name = "Bob")), connections = listOf("u2")),
            transfers = mapOf("t1" to transfer),
        )
        // Saved last, so that the State the App reads already refers to the metadata written
        // above.
        File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(state))
    }

    @Test
    fun opensAReceivedImageAndVideoAndPagesBetweenThem() {
        // A transfer from Bob, received into the app's files dir.
        saveTransfer(Transfer.Direction.Incoming, listOf("beach.png", "waves.mp4").associateWith {
            // Writes 10 zero bytes under each name and maps the name to that file's path.
            File(filesDir, it).apply { writeBytes(ByteArray(10)) }.path
        })

        ActivityScenario.launch(MainActivity::class.java).use {
            // The cell's status (the grid's subheading says "Received" too).
            rule.onAllNodesWithText("Received").onLast().performClick()
            // The pager shows its position as "n of total", so two items start at "1 of 2".
            waitFor("1 of 2")
            // The placeholder for unsupported types must not show for either the png or the mp4.
            rule.onNodeWithText("Gallery can't (yet) preview this type of file").assertDoesNotExist()
            // A left swipe on the root moves the pager to the next item.
            rule.onRoot().performTouchInput { swipeLeft() }
            waitFor("2 of 2")
            rule.onNodeWithText("Gallery can't (yet) preview this type of file").assertDoesNotExist()
        }
    }

    @Test
    fun aTransferOfContentUrisSharesItsPhotoAndNamesItsPdf() {
        // A photo and a PDF by content URIs (as the gallery's "Forward to Chat..." sends files,
        // through the app's FileProvider), in a transfer the home grid lists.
        val files = listOf("a.png", "notes.pdf").associateWith {
            // The bytes live in the files dir, while the transfer records the FileProvider content
            // URI that names them. The lambda's last expression, the URI, becomes the map value.
            File(filesDir, it).writeBytes(ByteArray(10))
            "content://net.selnelix.android.fileprovider/files/$it"
        }
        saveTransfer(Transfer.Direction.Incoming, files)

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.onAllNodesWithText("Received").onLast().performClick()
            waitFor("1 of 2")
            // The Share button opens a menu, and its "Share..." entry starts the system chooser.
            rule.onNodeWithContentDescription("Share").performClick()
            rule.onNodeWithText("Share...").performClick()
            scenario.onActivity {
                // The chooser intent wraps the SEND intent in EXTRA_INTENT. Its EXTRA_STREAM must
                // be the transfer's own content URI.
                val chooser = shadowOf(it).nextStartedActivity
                val send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals(Uri.parse(files.getValue("a.png")), IntentCompat.getParcelableExtra(send, Intent.EXTRA_STREAM, Uri::class.java))
            }
            // The PDF's page names it.
            rule.onRoot().performTouchInput { swipeLeft() }
            // On the second page, the PDF is shown by its display name.
            waitFor("notes.pdf")
        }
    }
}
