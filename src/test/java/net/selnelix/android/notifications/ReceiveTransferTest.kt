/*
 * Puts one of two signed-in Cores into the App and sends a real transfer between them. The app's
 * notifications, broadcast receiver and TransferWorker then handle the transfer as they would on a
 * phone. WorkManager runs on a synchronous executor. Notifications are read from the shadowed
 * NotificationManager, and taps fire the actions' PendingIntents. Each test waits by polling:
 * awaitNotification for a title prefix, Core.await for a transfer status, and awaitTransferWorkers
 * at the end so that no worker outlives the test.
 */
package net.selnelix.android.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.util.UUID
import kotlin.random.Random
import net.selnelix.android.App
import net.selnelix.android.transferworker.awaitTransferWorkers
import net.selnelix.android.transferworker.launchTransferWorkers
import net.selnelix.libblip.Core
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.await
import net.selnelix.libblip.createOrStartTransfer
import net.selnelix.libblip.frontend.Transfer.Status
import net.selnelix.libblip.newCore
import net.selnelix.libblip.newFilesDir
import net.selnelix.libblip.resolvePath
import net.selnelix.libblip.signIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Receiving as the app does it: the launcher follows the State, the notification's actions go
 * through the broadcast receiver to the App's Core, and the worker posts the result. Two signed-in
 * Cores talk through the stand-in server; the one on "this phone" is put in as the App's Core.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiveTransferTest {
  /**
   * An eight-character random tag that is added to each email. It keeps accounts of different
   * tests apart, and notification titles are matched with it too.
   */
  private val run = UUID.randomUUID().toString().take(8)
  private val app = ApplicationProvider.getApplicationContext<App>()
  /**
   * Shadow of the app's NotificationManager. Its allNotifications list holds everything the app
   * has posted.
   */
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

  @Before
  fun setUp() {
    // Swaps in a test WorkManager whose executor runs tasks on the calling thread. It is set up
    // before onThisPhone launches any worker.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
  }

  private fun signedIn(name: String) = newCore().apply { signIn("$name-$run@example.com") }

  /** [core] runs on this phone: it is the App's Core and the launcher follows it. */
  private fun onThisPhone(core: Core) {
    // Sets the App's private core field by reflection, so that code reaching the App's Core gets
    // this one. A second call switches the phone to the other Core.
    App::class.java.getDeclaredField("core").apply { isAccessible = true }.set(app, core)
    // Launches transfer workers against this Core's state, as the App does for its own Core.
    launchTransferWorkers(app, core.state)
  }

  private fun send(from: Core, to: Core, bytes: ByteArray): String {
    // The file is named photo.jpg in a fresh files dir. The expected notification titles and the
    // resolvePath call below rely on that name.
    val file = File(newFilesDir(), "photo.jpg").apply { writeBytes(bytes) }
    // Addresses the receiver by user id only, read from its sign-in auth. getOrThrow fails the
    // test on error and otherwise returns the transfer id.
    return from.dispatch.createOrStartTransfer(PeerId(userId = to.state.value.auth!!.user_id), listOf(file.path), false, "").getOrThrow()
  }

  private fun awaitNotification(title: String): Notification {
    // Up to 200 rounds of 100 ms, about 20 s. Each round drains the main looper so that posted
    // work runs, then looks for a title starting with the given text.
    repeat(200) {
      shadowOf(Looper.getMainLooper()).idle()
      notifications.allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE)?.startsWith(title) == true }
        ?.let { return it }
      Thread.sleep(100)
    }
    // The failure message lists every posted title, so it shows what did arrive.
    error("no notification \"$title…\" in ${notifications.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }}")
  }

  /** Taps the notification's action [title]: its PendingIntent reaches the broadcast receiver. */
  private fun tap(notification: Notification, title: String) {
    // Takes the first action whose title matches exactly; first throws if there is none.
    notification.actions.first { it.title == title }.actionIntent.send()
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun acceptingTheIncomingNotificationBringsTheFilesAndPostsSuccess() {
    val ann = signedIn("ann")
    val bob = signedIn("bob")
    onThisPhone(bob)
    // 100 000 random bytes, so the received copy can be compared byte for byte.
    val bytes = Random.nextBytes(100_000)
    val id = send(ann, bob, bytes)

    val incoming = awaitNotification("ann-$run wants to send you photo.jpg")
    assertEquals(listOf("Accept", "Decline"), incoming.actions.map { it.title.toString() })
    // Besides its two actions, the incoming notification carries a full-screen intent.
    assertNotNull(incoming.fullScreenIntent)

    tap(incoming, "Accept")
    val received = bob.await { it.transfers[id]?.status == Status.Complete }.transfers.getValue(id)
    assertArrayEquals(bytes, File(received.metadata!!.resolvePath("photo.jpg")!!.removePrefix("file://")).readBytes())
    awaitNotification("Received from ann-$run")
    // Lets the worker finish before the test tears the application down.
    awaitTransferWorkers()
  }

  @Test
  fun decliningGivesTheSenderADeclinedNotification() {
    val ann = signedIn("ann")
    val bob = signedIn("bob")
    // Ann's phone first: the worker for her transfer waits for Bob's answer.
    onThisPhone(ann)
    val id = send(ann, bob, ByteArray(10))
    // The sender's transfer must reach WaitForReceiver before the phone switches, so that her
    // worker is already waiting for the answer.
    ann.await { it.transfers[id]?.status == Status.WaitForReceiver }
    val work = WorkManager.getInstance(app)
    // Polls for up to about 20 s while no worker of this unique work is RUNNING. repeat runs all
    // 200 rounds, and rounds after a worker starts do not sleep.
    repeat(200) { if (work.getWorkInfosForUniqueWork(id).get().none { it.state == WorkInfo.State.RUNNING }) Thread.sleep(100) }
    // Then Bob's phone, where the question is answered.
    onThisPhone(bob)
    tap(awaitNotification("ann-$run wants to send you"), "Decline")

    // The sender's side posts the declined result once the receiver's answer arrives.
    awaitNotification("bob-$run declined")
    awaitTransferWorkers()
  }

  @Test
  fun theQuestionScreenRefusesAnIntentWithoutItsIds() {
    // An open action without the ids the screen needs. create() must throw
    // IllegalArgumentException.
    val intent = Intent(app, TransferNotificationActivity::class.java).setAction(TransferNotificationActivity.actionOpen)
    assertThrows(IllegalArgumentException::class.java) {
      Robolectric.buildActivity(TransferNotificationActivity::class.java, intent).create()
    }
  }
}
