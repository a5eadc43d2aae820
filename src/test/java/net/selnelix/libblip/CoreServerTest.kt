/*
 * Runs Cores against the server behind TestServer and checks what passes between them:
 * registration codes, avatars, file transfers, declines and people search. signedIn makes a Core
 * signed in under an email carrying the run's suffix. sendFile writes a file and starts a transfer
 * to a peer. Every check waits on a Core's state with await, since results arrive from the server.
 * Two Cores made with one name share a user, which the own-device test uses.
 */
package net.selnelix.libblip

import java.io.File
import java.util.UUID
import kotlin.random.Random
import net.selnelix.libblip.event.OnboardingSkipSplash
import net.selnelix.libblip.event.RegistrationRequested
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.event.SendRegistrationCodeRequested
import net.selnelix.libblip.event.SetUserAvatar
import net.selnelix.libblip.event.TransferAcceptRequested
import net.selnelix.libblip.event.TransferDeclineRequested
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.MessagingStatus
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.State
import net.selnelix.libblip.frontend.Transfer.Status
import net.selnelix.libblip.frontend.TransferErr
import net.selnelix.shared.AndroidApp
import okio.ByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Core against the stand-in server: sign-in, avatar, sending, declining, people search. */
@RunWith(RobolectricTestRunner::class)
class CoreServerTest {
  /**
   * Suffix for every email and name in one test instance, so the users made here meet no one
   * else's.
   */
  private val run = UUID.randomUUID().toString().take(8)

  @Before
  fun setUp() {
    AndroidApp.context = RuntimeEnvironment.getApplication()
  }

  private fun signedIn(name: String) = newCore().apply { signIn("$name-$run@example.com") }

  /**
   * Shorthand that fails the test if the Core is not signed in.
   */
  private val Core.auth get() = state.value.auth!!

  private fun sendFile(from: Core, to: PeerId, bytes: ByteArray): String {
    val file = File(newFilesDir(), "photo.jpg").apply { writeBytes(bytes) }
    // Returns the transfer id. The receiving Core files the transfer under the same id, so both
    // sides look it up by it.
    return from.dispatch.createOrStartTransfer(to, listOf(file.path), false, "").getOrThrow()
  }

  @Test
  fun signInWithTheMailedCodeAfterAWrongOne() {
    val email = "ann-$run@example.com"
    val core = newCore()
    core.dispatch(OnboardingSkipSplash(ByteString.EMPTY))
    core.dispatch(SendRegistrationCodeRequested(email = email, deviceName = "Phone"))
    core.await { it.step == Kind.STEP_REGISTRATION_CODE }
    // A wrong code keeps the Core on the code step and sets the step's error.
    core.dispatch(RegistrationRequested(code = "wrong", deviceName = "Phone"))
    val wrong = core.await { it.onboarding?.thisStep?.error != null }
    assertEquals(Kind.STEP_REGISTRATION_CODE, wrong.step)
    assertEquals("Wrong code", wrong.onboarding?.thisStep?.error)

    // The right code, sent on the same step afterwards, still registers.
    core.dispatch(RegistrationRequested(code = TestServer.code(email), deviceName = "Phone"))
    val state = core.await { it.step == Kind.STEP_PROFILE }
    assertEquals(email, state.currentUser?.email)
    // The newly registered device is marked as current in the user's own device list.
    assertTrue(state.currentUser!!.devices.getValue(state.auth!!.did).isCurrent)
    core.await { it.messaging?.status == MessagingStatus.OPEN }
  }

  @Test
  fun aChosenAvatarIsFoundByTheNextRunAtAnotherDataDirPath() {
    val filesDir = newFilesDir()
    val ann = newCore(filesDir).apply { signIn("ann-$run@example.com") }
    val bytes = Random.nextBytes(1000)
    ann.dispatch(SetUserAvatar(File(newFilesDir(), "me.jpg").apply { writeBytes(bytes) }.path))
    ann.await { it.currentUser?.avatar?.isNotEmpty() == true }
    // Polls state.dat every 50 ms until it holds the avatar, so the move below carries a saved
    // avatar.
    while (decodeFromFile(State.ADAPTER, "$filesDir/state.dat").currentUser?.avatar.isNullOrEmpty()) Thread.sleep(50)
    // The start command's next run sees the same data dir under another path.
    val moved = File(newFilesDir(), "files").also { assertTrue(filesDir.renameTo(it)) }
    // The avatar is stored as a path relative to the data dir, so it resolves under the new
    // location.
    val avatar = newCore(moved, "http://127.0.0.1:1").state.value.currentUser!!.avatar
    assertArrayEquals(bytes, File(moved, avatar).readBytes())
  }

  @Test
  fun aFileSentToAnotherUserArrivesWithTheSameBytes() {
    val ann = signedIn("ann")
    val bob = signedIn("bob")
    val bytes = Random.nextBytes(300_000)
    val id = sendFile(ann, PeerId(userId = bob.auth.user_id), bytes)
    bob.await { it.transfers[id]?.status == Status.Invited }
    bob.dispatch(TransferAcceptRequested(id))
    val received = bob.await { it.transfers[id]?.status == Status.Complete }.transfers.getValue(id)
    val path = received.metadata!!.resolvePath("photo.jpg")!!.removePrefix("file://")
    assertArrayEquals(bytes, File(path).readBytes())
    ann.await { it.transfers[id]?.status == Status.Complete }
    // A finished send marks bob as previously sent to in ann's view of him.
    ann.await { it.users?.byId?.get(bob.auth.user_id)?.previouslySentTo == true }
  }

  @Test
  fun aDeclineReachesTheSenderAsUserDecline() {
    val ann = signedIn("ann")
    val bob = signedIn("bob")
    val id = sendFile(ann, PeerId(userId = bob.auth.user_id), ByteArray(10))
    bob.await { it.transfers[id]?.status == Status.Invited }
    bob.dispatch(TransferDeclineRequested(id, ByteString.EMPTY))
    // The sender sees Failed, with a shared error whose code is UserDecline.
    val sent = ann.await { it.transfers[id]?.status == Status.Failed }.transfers.getValue(id)
    assertEquals(TransferErr.Code.UserDecline, sent.error_shared?.code)
  }

  @Test
  fun aTransferFromAnOwnDeviceIsAcceptedWithoutAsking() {
    val phone = signedIn("cat")
    val laptop = signedIn("cat")
    assertEquals(phone.auth.user_id, laptop.auth.user_id)
    // Addressed by user and device id. The laptop reaches Complete without any accept event.
    val id = sendFile(phone, PeerId(userId = laptop.auth.user_id, deviceId = laptop.auth.did), ByteArray(10))
    laptop.await { it.transfers[id]?.status == Status.Complete }
  }

  @Test
  fun searchFindsASearchableUserByNameOnly() {
    val name = "Quokka$run"
    val seen = signedIn("seen")
    val hidden = signedIn("hidden")
    seen.dispatch(UpdateUser(name = name, searchableByName = true))
    // The same name as seen, but not searchable.
    hidden.dispatch(UpdateUser(name = name, searchableByName = false))
    seen.await { it.currentUser?.searchableByName == true }
    // Both updates must be applied before the search starts.
    hidden.await { it.currentUser?.name == name }

    val searcher = signedIn("searcher")
    // A lower-cased query still finds the mixed-case name.
    searcher.dispatch(Search("s", name.lowercase()))
    val search = searcher.await { it.searches["s"]?.status == net.selnelix.libblip.frontend.Search.Status.Done }.searches.getValue("s")
    // Only the searchable user is returned.
    assertEquals(listOf(seen.auth.user_id), search.results.map { it.id })
  }
}
