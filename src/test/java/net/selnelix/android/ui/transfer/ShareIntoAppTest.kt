/*
 * Launches MainActivity with share intents and checks the transfer the app's Core builds from
 * them. share points the intent at MainActivity and waits until the create-transfer screen shows
 * both its search prompt and the expected title. It closes the activity, then reads the one
 * transfer from App.core(). Because it uses single, share fails if the Core holds no transfer or
 * more than one.
 */
package net.selnelix.android.ui.transfer

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import net.selnelix.android.App
import net.selnelix.android.MainActivity
import net.selnelix.libblip.frontend.Transfer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sharing into the app: the launcher activity takes the share intent and opens createTransfer. */
@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Shares with the launcher activity; returns the transfer it created once its screen shows [title]. */
    private fun share(intent: Intent, title: String): Transfer {
        val context = ApplicationProvider.getApplicationContext<App>()
        // setClass sends the share to MainActivity, whatever action the intent carries.
        ActivityScenario.launch<MainActivity>(intent.setClass(context, MainActivity::class.java)).use {
            rule.waitUntil(10_000) {
                rule.onAllNodes(hasText("Search for someone to send to")).fetchSemanticsNodes().isNotEmpty() &&
                    rule.onAllNodes(hasText(title, substring = true)).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Read after the scenario has closed. Fails unless exactly one transfer exists.
        return App.core().state.value.transfers.values.single()
    }

    @Test
    fun aShareOfTwoFilesOpensTheScreenWithBoth() {
        val dir = Files.createTempDirectory("share").toFile()
        // Each file holds its own name as its text.
        val uris = listOf("a.txt", "b.jpg").map { Uri.fromFile(File(dir, it).apply { writeText(it) }) }
        val transfer = share(
            Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris)),
            title = "a.txt and 1 more",
        )
        assertEquals(setOf("a.txt", "b.jpg"), transfer.metadata!!.items.keys)
    }

    @Test
    fun aSharedTextUrlBecomesOneUrlFile() {
        val transfer = share(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/a?b=c")
                .putExtra(Intent.EXTRA_SUBJECT, "Example"),
            title = "Example-",
        )
        val (name, path) = transfer.metadata!!.realPaths.entries.single()
        assertTrue(name, name.startsWith("Example-") && name.endsWith(".url"))
        // The shared text becomes an Internet shortcut with CRLF line ends. It holds the URL, and
        // the subject as the title.
        assertEquals("[InternetShortcut]\r\nURL=https://example.com/a?b=c\r\nTitle=Example", File(path).readText())
        // A transfer built from shared text has delete_when_done set.
        assertTrue(transfer.delete_when_done)
    }
}
