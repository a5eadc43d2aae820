/*
 * Test helpers for the core library: one local server process, started lazily and shared by every
 * test, plus Core instances built with fixed flavor and hardware values over temporary folders.
 * Reading TestServer.address is what starts the server, so the first newCore call that uses the
 * default address pays for the start-up. signIn drives onboarding by dispatching events in order
 * and awaiting each State step, reading the mailed code from the server's outbox file between
 * them.
 */
package net.selnelix.libblip

import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.selnelix.libblip.event.OnboardingSkipSplash
import net.selnelix.libblip.event.RegistrationRequested
import net.selnelix.libblip.event.SendRegistrationCodeRequested
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.State
import okio.ByteString

/** The stand-in server (stubs/server/Server.java), started once on a free port. */
object TestServer {
  val dataDir: File = Files.createTempDirectory("server").toFile()
  val address: String by lazy { start() }

  private fun start(): String {
    // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
    // process can bind it.
    val port = ServerSocket(0).use { it.localPort }
    val java = File(System.getProperty("java.home"), "bin/java").path
    val process = ProcessBuilder(java, "stubs/server/Server.java", "--port", "$port", "--data", dataDir.path)
      .redirectErrorStream(true).redirectOutput(File(dataDir, "log.txt")).start()
    // Destroys the server when the test JVM exits.
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val address = "http://127.0.0.1:$port"
    // Polls /health up to 150 times, 200 ms apart (about 30 s); a refused connection throws, which
    // runCatching turns into null, so the loop tries again.
    repeat(150) {
      val status = runCatching { (URL("$address/health").openConnection() as HttpURLConnection).responseCode }.getOrNull()
      if (status == 200) return address
      Thread.sleep(200)
    }
    error("the stand-in server did not start")
  }

  /** The latest sign-in code "mailed" to [email]. */
  fun code(email: String) = File(dataDir, "outbox.txt").readLines().last { it.startsWith("$email ") }.substringAfter(' ')
}

class TestFlavor(override val filesDir: String, override val serverAddr: String) : Flavor {
  override val appName = "test"
  override val version = SemanticVersion()
  override val logLevel = LogLevel.DEBUG
  override val cacheDir = filesDir
  override val sentryConfig: SentryConfig? = null
}

object TestHardware : HardwareInfo {
  override val identifier: String? = null
  override val friendlyName: String? = null
  override val manufacturer = "test"
  override val model = "test"
  override val osName = "test"
  override val osVersion = "1"
  override val deviceKind = DeviceKind.Phone
}

fun newFilesDir(): File = Files.createTempDirectory("core").toFile()

/**
 * Each call gets a fresh temporary folder unless one is passed.
 */
fun newCore(filesDir: File = newFilesDir(), serverAddr: String = TestServer.address) =
  Core(TestFlavor(filesDir.path, serverAddr), TestHardware, UserAgent())

/** Waits (up to 20 s) for a State that [done] accepts. */
fun Core.await(done: (State) -> Boolean): State = runBlocking { withTimeout(20_000) { state.first(done) } }

/**
 * Null when there is no onboarding or no current step.
 */
val State.step get() = onboarding?.thisStep?.kind

/**
 * The code is read only after the registration-code step is reached; code() uses last, which
 * throws if no line for this email is in the outbox yet.
 */
fun Core.signIn(email: String) {
  dispatch(OnboardingSkipSplash(ByteString.EMPTY))
  dispatch(SendRegistrationCodeRequested(email = email, deviceName = "Phone"))
  await { it.step == Kind.STEP_REGISTRATION_CODE }
  dispatch(RegistrationRequested(code = TestServer.code(email), deviceName = "Phone", deviceType = DeviceKind.Phone))
  await { it.step == Kind.STEP_PROFILE }
}
