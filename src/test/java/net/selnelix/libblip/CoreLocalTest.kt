/*
 * Checks the Core's local rules by dispatching events and reading the state, with server calls
 * failing. Each instance keeps one files directory. coreWith writes an encoded State there as
 * state.dat before starting a Core, so a test can begin at any step or already signed in. Most
 * changes are asserted straight after dispatch, with no waiting. Only the messaging status and the
 * failed search are awaited.
 */
package net.selnelix.libblip

import bsarchive.Metadata
import java.io.File
import net.selnelix.libblip.event.AbandonSearch
import net.selnelix.libblip.event.Logout
import net.selnelix.libblip.event.NetworkAvailable
import net.selnelix.libblip.event.NetworkUnavailable
import net.selnelix.libblip.event.NotificationTokenGenerated
import net.selnelix.libblip.event.OnboardingSkipEnableNotifications
import net.selnelix.libblip.event.OnboardingSkipShareInstructions
import net.selnelix.libblip.event.OnboardingSkipSplash
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.event.TransferRemoveRequested
import net.selnelix.libblip.event.TransferSetAutoAccept
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.MessagingStatus
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer
import net.selnelix.shared.AndroidApp
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Core's local rules, through Core.dispatch, with no server to reach. */
@RunWith(RobolectricTestRunner::class)
class CoreLocalTest {
  /**
   * Server address for every Core here. Requests to it fail, which the search test relies on.
   */
  private val nowhere = "http://127.0.0.1:1"
  /**
   * One directory per test instance, shared by every Core the test starts, so a later Core reads
   * what an earlier one saved.
   */
  private val filesDir = newFilesDir()

  @Before
  fun setUp() {
    AndroidApp.context = RuntimeEnvironment.getApplication()
  }

  /** A Core that starts from [saved], as if an earlier Core had left it. */
  private fun coreWith(saved: State): Core {
    // Saved before newCore runs, so the new Core starts from [saved] rather than from a fresh
    // state.
    File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(saved))
    return newCore(filesDir, nowhere)
  }

  /**
   * A signed-in user past onboarding with one transfer, giving logout something to clear.
   */
  private val signedIn = State(
    auth = State.Auth(user_id = "u1", did = "d1", email = "ann@example.com", token = "t"),
    onboarding = Onboarding(Onboarding.Step(Kind.Complete)),
    registrationStart = State.RegistrationStart("ann@example.com"),
    transfers = mapOf("t1" to Transfer(id = "t1")),
  )

  @Test
  fun onboardingStepsSkipTheCompanionDeviceStep() {
    val fresh = newCore(filesDir, nowhere)
    assertEquals(Kind.STEP_SPLASH, fresh.state.value.step)
    // Skipping a step the Core is not on leaves the step unchanged.
    fresh.dispatch(OnboardingSkipShareInstructions(ByteString.EMPTY))
    assertEquals(Kind.STEP_SPLASH, fresh.state.value.step)
    fresh.dispatch(OnboardingSkipSplash(ByteString.EMPTY))
    assertEquals(Kind.STEP_REGISTRATION_EMAIL, fresh.state.value.step)

    val core = coreWith(State(onboarding = Onboarding(Onboarding.Step(Kind.STEP_PROFILE))))
    // From the profile step, setting a name moves on to notifications.
    core.dispatch(UpdateUser(name = "Ann"))
    assertEquals(Kind.STEP_ENABLE_NOTIFICATIONS, core.state.value.step)
    core.dispatch(OnboardingSkipEnableNotifications(ByteString.EMPTY))
    // Skipping notifications and then share instructions ends onboarding, with no step in between.
    core.dispatch(OnboardingSkipShareInstructions(ByteString.EMPTY))
    assertEquals(Kind.Complete, core.state.value.step)
  }

  @Test
  fun logoutClearsSignInAndGoesBackToTheEmailStep() {
    val core = coreWith(signedIn)
    // A search made before logout must not survive it.
    core.dispatch(Search("s", ""))
    core.dispatch(Logout(ByteString.EMPTY))
    val state = core.state.value
    assertEquals(Kind.STEP_REGISTRATION_EMAIL, state.step)
    // The registration email is kept, so the email step can show it again.
    assertEquals("ann@example.com", state.registrationStart?.email)
    assertTrue(state.auth == null && state.users == null && state.transfers.isEmpty() && state.searches.isEmpty())
  }

  @Test
  fun createAndRemoveATransferWithItsMetadataFile() {
    // Two files with the same name in different folders, to test how clashing names are resolved.
    val dirs = listOf(File(filesDir, "x"), File(filesDir, "y")).onEach { it.mkdirs() }
    val paths = dirs.map { File(it, "a.txt").apply { writeText("hello") }.path }
    val core = newCore(filesDir, nowhere)
    val id = core.dispatch.createOrStartTransfer(null, paths, false, "").getOrThrow()
    val transfer = core.state.value.transfers.getValue(id)
    assertEquals(Transfer.Status.Created, transfer.status)
    assertEquals(Transfer.Direction.Outgoing, transfer.direction)
    val metadataFile = File(filesDir, "TransferMetadata/$id.pb")
    val metadata = decodeFromFile(Metadata.ADAPTER, metadataFile.path)
    assertEquals(transfer.metadata, metadata)
    // The second a.txt is listed as a (1).txt. realPaths maps each listed name to its file on
    // disk.
    assertEquals(mapOf("a.txt" to paths[0], "a (1).txt" to paths[1]), metadata.realPaths)
    // Size 5 is the byte length of hello.
    assertEquals(Metadata.File(size = 5, mime_type = "text/plain"), metadata.items.getValue("a.txt").file_)

    // With delete_files set, removing the transfer also deletes its metadata file.
    core.dispatch(TransferRemoveRequested(id, delete_files = true))
    assertNull(core.state.value.transfers[id])
    assertFalse(metadataFile.exists())
  }

  @Test
  fun autoAcceptAndNotificationTokenGoToConfig() {
    val core = newCore(filesDir, nowhere)
    assertEquals(false, core.state.value.config?.autoAcceptDisabled)
    // The flag is the inverse of the stored one: auto-accept false sets autoAcceptDisabled to
    // true.
    core.dispatch(TransferSetAutoAccept(false))
    assertEquals(true, core.state.value.config?.autoAcceptDisabled)
    core.dispatch(TransferSetAutoAccept(true))
    // The token's bytes are stored as a string.
    core.dispatch(NotificationTokenGenerated("fcm".encodeUtf8()))
    assertEquals(false, core.state.value.config?.autoAcceptDisabled)
    assertEquals("fcm", core.state.value.config?.notificationToken)
  }

  @Test
  fun searchesAreKeptUntilAbandoned() {
    val core = newCore(filesDir, nowhere)
    // A blank query leaves the search Idle.
    core.dispatch(Search("s", " "))
    assertEquals(net.selnelix.libblip.frontend.Search.Status.Idle, core.state.value.searches["s"]?.status)
    core.dispatch(Search("s", "bob"))
    // The server cannot be reached.
    core.await { it.searches["s"]?.status == net.selnelix.libblip.frontend.Search.Status.Failed }
    core.dispatch(AbandonSearch("s"))
    // Abandoning removes the search from the state entirely.
    assertTrue(core.state.value.searches.isEmpty())
  }

  @Test
  fun networkEventsDriveMessaging() {
    val core = coreWith(signedIn)
    // Waits for the signed-in Core to begin connecting on its own.
    core.await { it.messaging?.status == MessagingStatus.CONNECTING }
    // Network loss moves the status to NO_NETWORK at once. A network coming back returns it to
    // CONNECTING.
    core.dispatch(NetworkUnavailable(ByteString.EMPTY))
    assertEquals(MessagingStatus.NO_NETWORK, core.state.value.messaging?.status)
    core.dispatch(NetworkAvailable("wifi"))
    assertEquals(MessagingStatus.CONNECTING, core.state.value.messaging?.status)
  }

  @Test
  fun aRestartedCoreHasTheSameState() {
    val core = newCore(filesDir, nowhere)
    core.dispatch(OnboardingSkipSplash(ByteString.EMPTY))
    core.dispatch(TransferSetAutoAccept(false))
    val file = File(filesDir, "b.bin").apply { writeBytes(ByteArray(3)) }
    core.dispatch.createOrStartTransfer(null, listOf(file.path), true, "b").getOrThrow()
    // A second Core on the same directory must load a state equal to the live one, including the
    // step, the config and the transfer.
    assertEquals(core.state.value, newCore(filesDir, nowhere).state.value)
  }
}
