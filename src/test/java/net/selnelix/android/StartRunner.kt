package net.selnelix.android

import android.app.Activity
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.FileNotFoundException
import java.nio.file.Files
import java.time.Duration
import net.selnelix.android.transferworker.awaitTransferWorkers
import net.selnelix.libblip.isTerminal
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The README's start command (tools/start.sh) runs this class, in a JVM of its own for each run of
 * the app (a restart is a new process); `mvn test` leaves it out by its name. It starts the app as a
 * launcher, a share or a VIEW intent does, does the given steps, prints the screen's text after each
 * and saves a screenshot at the end. System properties: start.device (the device folder; its data/
 * is the app's data dir), start.server (the server's data folder), start.cwd, start.run (0 for the
 * first run), start.intent ("share:FILE,FILE", "text:TEXT", "open:FILE" or empty; the first run
 * only), start.steps (one a line).
 * The device folder's storage/ is the device's external storage (the app receives into its
 * Download/), and each step also prints the app's new or changed notifications.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartRunner {
    private val device = File(System.getProperty("start.device") ?: "build-device").absoluteFile
    private val transcript = File(device, "screen.txt")
    private val outbox = File(System.getProperty("start.server") ?: "server-data", "outbox.txt")
    private val codesAtStart = outbox.takeIf { it.exists() }?.readLines().orEmpty().size
    private val run = System.getProperty("start.run")?.toInt() ?: 0
    private val steps = System.getProperty("start.steps").orEmpty().lines().filter { it.isNotBlank() }
    /** The last printed line of each posted notification, by its id. */
    private val noticed = mutableMapOf<Int, String>()
    /** The activities opened from notifications, while they show. */
    private val opened = mutableListOf<ActivityScenario<Activity>>()

    @get:Rule
    val rule = createEmptyComposeRule()

    private fun file(path: String) = File(System.getProperty("start.cwd") ?: ".").resolve(path).absoluteFile

    private fun say(text: String) {
        println(text)
        transcript.appendText(text + "\n")
    }

    @Test
    fun start() {
        // Size WRAP_CONTENT windows (dialogs) by what they ask for, as Android does. Robolectric's
        // default gives them the whole display: a dialog's content is then measured at 320dp
        // (ViewRootImpl's dialog width) and at the display's width in each traversal, so a text
        // field's layout state changes in every pass and Compose never gets idle here.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true")
        // The app's data dir, made before the (lazy) App starts, is the device folder's data/.
        File(device, "data").mkdirs()
        val dataDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir")
        Files.createSymbolicLink(dataDir, File(device, "data").toPath())
        // The external storage (the public Downloads the app receives into) is the device folder's storage/.
        val storage = File(device, "storage").apply { mkdirs() }.toPath()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        // Robolectric has no MediaStore: the device's is the media under storage/.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)

        // Each device folder is a device of its own: the folder's name is its name, its path its Android id.
        ShadowBuild.setDevice(device.name)
        ShadowBuild.setModel(device.name)
        val context = ApplicationProvider.getApplicationContext<App>()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "%x".format(device.path.hashCode()))
        // As Android does on registering, tell the app's network callbacks that the network is up.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
        val start = System.getProperty("start.intent").orEmpty()
        val intent = if (run > 0 || start.isEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        } else {
            val (kind, arg) = start.split(":", limit = 2)
            val uris = arg.split(",").map { Uri.fromFile(file(it)) }
            when {
                kind == "text" -> Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, arg)
                kind == "open" -> Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uris[0], MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(arg).extension))
                uris.size == 1 -> Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uris[0])
                else -> Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            }.setPackage(context.packageName)
        }

        ActivityScenario.launch<Activity>(intent).use { scenario ->
            try {
                show(if (run == 0) "start ${start.ifEmpty { "(launcher)" }}" else "restart")
                steps.forEach { step ->
                    val (kind, arg) = (step.split("=", limit = 2) + "").let { it[0] to it[1] }
                    when (kind) {
                        "tap" -> node(arg).performClick()
                        "hold" -> node(arg).performTouchInput { longClick() }
                        "type" -> rule.onNode(isFocused()).performTextInput(arg)
                        "back" -> scenario.onActivity { (it as ComponentActivity).onBackPressedDispatcher.onBackPressed() }
                        "wait" -> within20s("\"$arg\"") {
                            // On the screen, or a notification shows it.
                            (rule.onAllNodes(hasText(arg, substring = true)).fetchSemanticsNodes(false).isNotEmpty() ||
                                notifications().any { line(it.second).contains(arg) }).takeIf { it }
                        }
                        "code" -> rule.onNode(isFocused()).performTextInput(latestCode(arg))
                        "pick" -> scenario.onActivity { pick(it, arg.split(",").map(::file)) }
                        "allow" -> scenario.onActivity { activity ->
                            // Grants what the app asked for last, as a person would in the system's dialog.
                            val request = shadowOf(activity).lastRequestedPermission ?: error("no permission was asked for")
                            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
                            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
                        }
                        "notice" -> open(notification(step) { n -> (n.contentIntent ?: n.fullScreenIntent).takeIf { line(n).contains(arg) } })
                        "action" -> notification(step) { n -> n.actions?.firstOrNull { it.title == arg }?.actionIntent }.send()
                        else -> error("unknown step: $step")
                    }
                    show(step)
                }
                // A worker whose transfer has ended finishes before the run does; one whose transfer
                // is still under way is WorkManager's to start again on the next run.
                awaitTransferWorkers(App.core().state.value.transfers.values.filter { !it.isTerminal }.map { it.id })
            } catch (e: Throwable) {
                say("!! ${e.message?.lines()?.first()}")
                throw e
            } finally {
                runCatching { scenario.onActivity(::screenshot) }.onFailure { say("== no screenshot: ${it.message}") }
            }
        }
    }

    /** Lets [ms] pass, for the app's own threads, for its main thread (Robolectric's clock) and for Compose's clock. */
    private fun settle(ms: Long) {
        Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        rule.mainClock.advanceTimeBy(ms)
        rule.waitForIdle()
    }

    /** The node showing [text] (or described so): the first, or the Nth for "TEXT#N". */
    private fun node(text: String): SemanticsNodeInteraction {
        // "TEXT#N" is the Nth of them, e.g. a button showing the same text as the row behind its dialog.
        val (label, index) = Regex("(.*)#(\\d+)").matchEntire(text)?.destructured?.let { (t, n) -> t to n.toInt() - 1 } ?: (text to 0)
        val nodes = rule.onAllNodes(hasText(label) or hasContentDescription(label))
        check(nodes.fetchSemanticsNodes(false).size > index) { "no \"$text\" on the screen" }
        // Scrolled into view first, as a person would (nothing happens when it is not in a scrolling list).
        return nodes[index].apply { runCatching { performScrollTo() } }
    }

    /** Prints the step and the screen's text (content descriptions in brackets) and the activities it started. */
    private fun show(step: String) {
        settle(500)
        // One that finished itself leaves the screen (Robolectric only marks it finishing).
        opened.removeAll { s -> var done = false; s.onActivity { done = it.isFinishing }; done.also { if (it) s.close() } }
        say("== $step")
        val nodes = rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes(false)
        nodes.forEach { node ->
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.filter { it.isNotBlank() }?.forEach { say("[$it]") }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { say("${it.text}|") }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { say(it.text) }
        }
        val app = shadowOf(ApplicationProvider.getApplicationContext<App>())
        generateSequence { app.nextStartedActivity }.forEach { say("-> started $it ${it.extras?.keySet()?.toList().orEmpty()}") }
        notifications().forEach { (id, n) -> line(n).let { if (noticed.put(id, it) != it) say("(notification) $it") } }
    }

    /** The app's posted notifications (Robolectric keeps them), by id. */
    private fun notifications() = ApplicationProvider.getApplicationContext<App>().getSystemService(NotificationManager::class.java)
        .let { shadowOf(it).activeNotifications.map { it.id to it.notification } }

    /** A notification as "TITLE: TEXT [ACTION]...". */
    private fun line(n: Notification) = "${n.extras.getCharSequence(Notification.EXTRA_TITLE)}" +
        n.extras.getCharSequence(Notification.EXTRA_TEXT)?.let { ": $it" }.orEmpty() +
        n.actions.orEmpty().joinToString("") { " [${it.title}]" }

    /** The first PendingIntent that [find] gets from a posted notification (waits up to 20 s for one). */
    private fun notification(step: String, find: (Notification) -> PendingIntent?): PendingIntent =
        within20s("notification for $step") { notifications().firstNotNullOfOrNull { find(it.second) } }

    /** What [find] finds, asked again every 200 ms (of the app's time too) for up to 20 s. */
    private fun <T : Any> within20s(what: String, find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            find()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no $what after 20 s" }
            settle(200)
        }
    }

    /**
     * Sends a notification's activity intent and launches the activity it started (Robolectric only
     * records it), so the next steps act on it too.
     */
    private fun open(intent: PendingIntent) {
        val app = ApplicationProvider.getApplicationContext<App>()
        intent.send()
        val started = shadowOf(app).nextStartedActivity ?: error("no activity started")
        // An unlocked keyguard in Robolectric answers requestDismissKeyguard through its callback, which the app leaves null.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        opened += ActivityScenario.launch<Activity>(started)
    }

    /** The latest sign-in code that the server "mailed" to [email] (waits for one sent during this run). */
    private fun latestCode(email: String): String {
        val mine = { outbox.takeIf { it.exists() }?.readLines().orEmpty().withIndex().filter { it.value.startsWith("$email ") } }
        val deadline = System.currentTimeMillis() + 10_000
        while (mine().none { it.index >= codesAtStart } && System.currentTimeMillis() < deadline) Thread.sleep(200)
        return mine().lastOrNull()?.value?.substringAfter(" ") ?: error("no sign-in code for $email in $outbox")
    }

    /** Answers the picker the activity opened with [files] (a camera gets the first file written to its output). */
    private fun pick(activity: Activity, files: List<File>) {
        val shadow = shadowOf(activity)
        val request = shadow.nextStartedActivityForResult ?: error("no picker is open")
        val uris = files.map { Uri.fromFile(it) }
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)
        val result = Intent().setData(uris[0])
        if (output != null) {
            activity.contentResolver.openOutputStream(output)!!.use { out -> files[0].inputStream().use { it.copyTo(out) } }
        } else {
            result.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** Draws the activity's window into DEVICE/screen.png. */
    private fun screenshot(activity: Activity) {
        val view = activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(image))
        val png = File(device, "screen.png")
        png.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("== screenshot $png")
    }

    /**
     * The device's MediaStore, as far as the app uses it: the files under DEVICE_DIR/storage
     * (audio: those in storage/Music), each with an id made from its path, and new images (the
     * camera's) written to their RELATIVE_PATH there.
     */
    class Media : ContentProvider() {
        private val storage get() = File(System.getProperty("start.device") ?: "build-device", "storage").absoluteFile
        private fun id(file: File) = file.path.hashCode().toLong() and 0xffffffffL
        private fun file(uri: Uri) = storage.walk().firstOrNull { it.isFile && "${id(it)}" == uri.lastPathSegment }
            ?: throw FileNotFoundException("$uri")

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
            val files = uri.lastPathSegment?.toLongOrNull()?.let { listOf(file(uri)) }
                ?: File(storage, if ("/audio/" in uri.path.orEmpty()) "Music" else "").walk().filter { it.isFile }.sortedBy { it.name }.toList()
            return MatrixCursor(columns).apply {
                files.forEach { file ->
                    addRow(columns.map { column ->
                        when (column) {
                            MediaStore.MediaColumns._ID -> id(file)
                            MediaStore.MediaColumns.TITLE -> file.nameWithoutExtension
                            MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                            MediaStore.MediaColumns.SIZE -> file.length()
                            else -> null
                        }
                    })
                }
            }
        }

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val dir = File(storage, values?.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES)
            val file = File(dir.apply { mkdirs() }, values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "${System.currentTimeMillis()}")
            file.createNewFile()
            return ContentUris.withAppendedId(uri, id(file))
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

        override fun getType(uri: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file(uri).extension)
        override fun onCreate() = true
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
