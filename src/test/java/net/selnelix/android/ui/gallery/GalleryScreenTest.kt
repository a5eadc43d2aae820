package net.selnelix.android.ui.gallery

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** A received image and video opened from the home grid, as the app does. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GalleryScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun opensAReceivedImageAndVideoAndPagesBetweenThem() {
        // A transfer from Bob, received into the app's files dir, in the State the App starts from.
        val filesDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir/files").toFile()
        File(filesDir, "TransferMetadata").mkdirs()
        val files = listOf("beach.png", "waves.mp4").associateWith { File(filesDir, it).apply { writeBytes(ByteArray(10)) } }
        val metadata = Metadata(
            realPaths = files.mapValues { it.value.path },
            items = files.mapValues { Metadata.Item(file_ = Metadata.File(size = 10)) },
        )
        File(filesDir, "TransferMetadata/t1.pb").writeBytes(Metadata.ADAPTER.encode(metadata))
        val transfer = Transfer(
            id = "t1", peerId = PeerId(userId = "u2"), metadata = metadata, created_at = Instant.now(),
            direction = Transfer.Direction.Incoming, status = Transfer.Status.Complete,
        )
        val state = State(
            onboarding = Onboarding(Onboarding.Step(Onboarding.Step.Kind.Complete)),
            users = Users(byId = mapOf("u2" to User(id = "u2", name = "Bob")), connections = listOf("u2")),
            transfers = mapOf("t1" to transfer),
        )
        File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(state))

        ActivityScenario.launch(MainActivity::class.java).use {
            // The cell's status (the grid's subheading says "Received" too).
            rule.onAllNodesWithText("Received").onLast().performClick()
            waitFor("1 of 2")
            rule.onNodeWithText("Gallery can't (yet) preview this type of file").assertDoesNotExist()
            rule.onRoot().performTouchInput { swipeLeft() }
            waitFor("2 of 2")
            rule.onNodeWithText("Gallery can't (yet) preview this type of file").assertDoesNotExist()
        }
    }
}
