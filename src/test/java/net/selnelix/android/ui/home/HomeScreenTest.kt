/*
 * Runs the home screen through the real App, MainActivity and App Core. Each test starts from a
 * State written to the App's files dir, with Ann's two devices, one known person and the given
 * transfers. After UI actions, tests read the Core's state to check listing, the connection HUD,
 * picking files for a peer, and removing or cancelling transfers. Qualifiers fix the screen size
 * so that the HUD's position can be measured. Tests that may leave a TransferWorker running end
 * with awaitTransferWorkers.
 */
package net.selnelix.android.ui.home

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import bsarchive.Metadata
import java.io.File
import java.time.Instant
import net.selnelix.android.App
import net.selnelix.android.MainActivity
import net.selnelix.android.transferworker.awaitTransferWorkers
import net.selnelix.libblip.Device
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.User
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.frontend.Transfer.Direction
import net.selnelix.libblip.frontend.Transfer.Status
import net.selnelix.libblip.frontend.TransferErr
import net.selnelix.libblip.frontend.Users
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/** The home screen as the app shows it: App, MainActivity and the App's Core, started from a saved State. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1000dp")
class HomeScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * laptop names user u1 with device d2, Ann's second device, while bob names user u2 with no
     * device.
     */
    private val laptop = PeerId(userId = "u1", deviceId = "d2")
    private val bob = PeerId(userId = "u2")

    /**
     * Each transfer carries one 10-byte item named after its id; for example, t1 gives t1.txt.
     * error_local is set only when an error is passed.
     */
    private fun transfer(id: String, peer: PeerId, direction: Direction, status: Status, error: TransferErr? = null) = Transfer(
        id = id, peerId = peer, direction = direction, status = status, error_local = error, created_at = Instant.now(),
        metadata = Metadata(items = mapOf("$id.txt" to Metadata.Item(file_ = Metadata.File(size = 10)))),
    )

    /**
     * Ann's home (her phone and laptop; she knows Bob) with [transfers]; then the launcher activity.
     * The State has no sign-in token, so the Core reaches no server.
     */
    private fun start(vararg transfers: Transfer): ActivityScenario<MainActivity> {
        // Only d1 is marked current, so d2 is Ann's other device.
        val state = State(
            onboarding = Onboarding(Onboarding.Step(Onboarding.Step.Kind.Complete)),
            users = Users(
                byId = mapOf(
                    "u1" to User(id = "u1", name = "Ann", devices = mapOf(
                        "d1" to Device(id = "d1", name = "Phone", isCurrent = true),
                        "d2" to Device(id = "d2", name = "Laptop"),
                    )),
                    "u2" to User(id = "u2", name = "Bob", email = "bob@example.com"),
                ),
                connections = listOf("u2"),
            ),
            transfers = transfers.associateBy { it.id },
        )
        // The App (started lazily, by the activity) reads the State from its files dir.
        val filesDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir/files").toFile()
        // The temp files dir may not exist yet.
        filesDir.mkdirs()
        // Written before launch, because the App that the activity starts reads this file.
        File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(state))
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The live state of the App's Core. It is read only after start has launched the activity.
     */
    private fun transfers() = App.core().state.value.transfers

    @Test
    fun listsAReceivedTransferWithItsStatusAndNoSentOne() {
        start(
            transfer("t1", laptop, Direction.Outgoing, Status.Complete),
            transfer("t2", bob, Direction.Incoming, Status.Failed, TransferErr(code = TransferErr.Code.Network)),
        ).use {
            // The outgoing t1 to the laptop shows no "Sent" text anywhere, while the incoming
            // failed t2 shows Failed.
            rule.onNodeWithText("Sent").assertDoesNotExist()
            rule.onNodeWithText("Failed").assertExists()
        }
    }

    @Test
    fun theConnectionHudShowsWhileTheCoreIsNotConnected() {
        start().use {
            // The HUD shows after its one-second delay.
            rule.mainClock.advanceTimeBy(1_000)
            val hud = rule.onNodeWithText("Connecting...").assertExists().getBoundsInRoot()
            // Its 48dp badge stands on the caller's 16dp bottom padding, once: centred 40dp up.
            assertEquals(40f, (rule.onRoot().getBoundsInRoot().bottom - (hud.top + hud.bottom) / 2).value, 0.5f)
        }
    }

    @Test
    fun pickingTwoFilesForAPeerCreatesOneTransferToIt() {
        start().use { scenario ->
            rule.onNodeWithText("Bob").performTouchInput { longClick() }
            rule.onNodeWithText("Send files").performClick()
            rule.waitForIdle()
            // Two temp files named pick…a.txt and pick…b.txt, each holding its own suffix as text.
            val files = listOf("a.txt", "b.txt").map { File.createTempFile("pick", it).apply { writeText(it) } }
            // Answer the file picker the menu opened, as the system's would.
            scenario.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                val uris = files.map { Uri.fromFile(it) }
                // A multi-select result: data holds the first URI, and clipData holds both.
                val result = Intent().setData(uris[0]).apply {
                    clipData = ClipData.newRawUri(null, uris[0]).apply { addItem(ClipData.Item(uris[1])) }
                }
                // Delivers RESULT_OK for the request that the Send files menu started.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
            }
            rule.waitUntil(10_000) { transfers().isNotEmpty() }
            val transfer = transfers().values.single()
            assertEquals(bob, transfer.peerId)
            // The item names are the temp files' own names.
            assertEquals(files.map { it.name }.toSet(), transfer.metadata!!.items.keys)
            // Removed, so that a worker it got (once its invite is sent) ends with the test.
            App.core().dispatch(TransferRemoveRequested(transfer.id))
            awaitTransferWorkers()
        }
    }

    @Test
    fun theRemovalDialogRemovesATransfer() {
        start(transfer("t1", laptop, Direction.Incoming, Status.Failed)).use {
            rule.onNodeWithText("Failed").performTouchInput { longClick() }
            rule.onNodeWithText("Delete").performClick()
            // The long press opens the dialog, and Delete removes t1 from the Core's transfers
            // within 5 s.
            rule.waitUntil(5_000) { "t1" !in transfers() }
        }
    }

    @Test
    fun theCancellationDialogCancelsARunningTransfer() {
        start(transfer("t1", bob, Direction.Incoming, Status.WaitForSender)).use {
            // A WaitForSender transfer shows "Waiting"; tapping that cell offers Cancel Transfer.
            rule.onNodeWithText("Waiting").performClick()
            rule.onNodeWithText("Cancel Transfer").performClick()
            // Cancelling turns the status to Failed, while the cell reads "Cancelled".
            rule.waitUntil(5_000) { transfers()["t1"]?.status == Status.Failed }
            rule.onNodeWithText("Cancelled").assertExists()
            // A cancel may have left a worker running, so the test waits for it to end.
            awaitTransferWorkers()
        }
    }
}
