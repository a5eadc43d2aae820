/*
 * Renders TransferCreateScreen alone in a ComponentActivity, over a Core made for each test. It
 * checks picking a recipient and leaving without sending. showScreen first creates a one-file
 * transfer with no peer through the Core, then shows the screen for that transfer's id. The
 * screen's onBack sets closed, which the tests read to learn the screen asked to leave. The search
 * test signs in two users against the server. The back tests give their Core a local address and
 * check that leaving removes the transfer.
 */
package net.selnelix.android.ui.transfer

import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import java.io.File
import java.util.UUID
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.util.SystemBarsPaddingWorkaround
import net.selnelix.libblip.Core
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.await
import net.selnelix.libblip.createOrStartTransfer
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.libblip.newCore
import net.selnelix.libblip.newFilesDir
import net.selnelix.libblip.signIn
import net.selnelix.shared.LocalCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The create-transfer screen against a Core of its own (and the stand-in server for search). */
@RunWith(RobolectricTestRunner::class)
class TransferCreateScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val run = UUID.randomUUID().toString().take(8)
    /**
     * Set only by the screen's onBack. Each test instance starts with it false.
     */
    private var closed = false

    /** Creates a transfer of one file on [core] and shows its screen; returns the transfer id. */
    private fun showScreen(core: Core): String {
        // Ten zero bytes are enough to give the transfer a file to list.
        val file = File(newFilesDir(), "photo.jpg").apply { writeBytes(ByteArray(10)) }
        // A null peer leaves the transfer without a recipient, to be picked on the screen.
        val id = core.dispatch.createOrStartTransfer(null, listOf(file.path), false, "").getOrThrow()
        rule.setContent {
            // The screen gets a nav controller of its own through LocalNavController, beside the
            // Core.
            CompositionLocalProvider(LocalCore provides core, LocalNavController provides rememberNavController()) {
                AndroidTheme {
                    SystemBarsPaddingWorkaround {
                        TransferCreateScreen(id, onBack = { closed = true })
                    }
                }
            }
        }
        return id
    }

    @Test
    fun aPersonFoundByNameIsInvitedAfterTheFirstSendConfirmation() {
        val bob = newCore().apply { signIn("bob-$run@example.com") }
        bob.dispatch(UpdateUser(name = "Bob $run", searchableByName = true))
        // Bob's searchable flag must be in his own state before ann starts searching.
        bob.await { it.users?.byId?.get(it.auth?.user_id)?.searchableByName == true }
        val ann = newCore().apply { signIn("ann-$run@example.com") }
        val id = showScreen(ann)

        // A lower-case query against the mixed-case name, so the search must ignore case.
        rule.onNode(hasSetTextAction()).performTextInput("bob $run")
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Bob $run")).fetchSemanticsNodes().isNotEmpty() }
        // Several nodes can carry the name, so the first one is tapped.
        rule.onAllNodes(hasText("Bob $run")).onFirst().performClick()
        rule.onNode(hasText("Send")).performClick()

        val bobId = bob.state.value.auth!!.user_id
        // After Send, ann's transfer names bob's user as its peer.
        assertEquals(PeerId(userId = bobId), ann.await { it.transfers[id]?.peerId != null }.transfers[id]!!.peerId)
        // Sending also closes the screen through onBack.
        rule.waitUntil(5_000) { closed }
        // Bob's Core receives the transfer as an invitation.
        bob.await { it.transfers[id]?.status == Transfer.Status.Invited }
    }

    @Test
    fun backRemovesTheUnsentTransfer() {
        val core = newCore(serverAddr = "http://127.0.0.1:9")
        val id = showScreen(core)
        // A system back press goes through the activity's dispatcher, as a device back button
        // would.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertTrue(closed)
        // await returns once the id has left the transfers, and the lookup then reads null.
        assertNull(core.await { id !in it.transfers }.transfers[id])
    }

    @Test
    fun theHeadersBackButtonRemovesTheUnsentTransferToo() {
        val core = newCore(serverAddr = "http://127.0.0.1:9")
        val id = showScreen(core)
        // The header's own back icon, found by its content description.
        rule.onNodeWithContentDescription("back").performClick()
        rule.waitForIdle()
        assertTrue(closed)
        assertNull(core.await { id !in it.transfers }.transfers[id])
    }
}
