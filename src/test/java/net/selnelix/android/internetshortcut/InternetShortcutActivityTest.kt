/*
 * Drives InternetShortcutActivity under Robolectric with .url files written to temporary storage.
 * readShortcut is called directly to test the header-and-URL format. The merged manifest is
 * checked to resolve a VIEW of a dotted .url path. A created activity is checked to either start a
 * VIEW of the URL or finish.
 */
package net.selnelix.android.internetshortcut

import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InternetShortcutActivityTest {
  /**
   * Writes the text into a fresh temporary .url file and wraps its file URI in an ACTION_VIEW
   * intent, the shape of intent the activity is started with.
   */
  private fun viewIntent(text: String): Intent {
    val file = File.createTempFile("link", ".url").apply { writeText(text) }
    return Intent(Intent.ACTION_VIEW, Uri.fromFile(file))
  }

  /**
   * CRLF line ends and a query string, so the test shows that the parsed URL comes back whole,
   * including ?b=1.
   */
  private val valid = "[InternetShortcut]\r\nURL=https://example.com/a?b=1\r\n"

  @Test
  fun readShortcutAcceptsAValidFileAndRejectsOneWithoutHeaderOrUrl() {
    val activity = Robolectric.buildActivity(InternetShortcutActivity::class.java).get()
    assertEquals("https://example.com/a?b=1", activity.readShortcut(viewIntent(valid)).urlString)
    assertThrows(IllegalArgumentException::class.java) {
      // There is no [InternetShortcut] header here, so the input is rejected even though a URL
      // line is present.
      activity.readShortcut(viewIntent("URL=https://example.com/a"))
    }
    assertThrows(IllegalArgumentException::class.java) {
      // There is a header but no URL= key, with a bare \n line end, so this is rejected as well.
      activity.readShortcut(viewIntent("[InternetShortcut]\nTITLE=a"))
    }
  }

  @Test
  fun theManifestOffersUrlFilesWhosePathHoldsOtherDots() {
    // Both the directory run.x1 and the name my.site.url hold extra dots, and the activity must
    // still be the one that resolves.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("file:///storage/run.x1/my.site.url"))
    val resolved = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)
    assertEquals(InternetShortcutActivity::class.java.name, resolved?.activityInfo?.name)
  }

  @Test
  fun opensTheUrlOrEndsOnABadFile() {
    // create() runs onCreate, which reads the intent's file. The next activity it starts must be a
    // VIEW of the parsed URL.
    val activity = Robolectric.buildActivity(InternetShortcutActivity::class.java, viewIntent(valid)).create().get()
    val started = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, started.action)
    assertEquals("https://example.com/a?b=1", started.dataString)

    val bad = Robolectric.buildActivity(InternetShortcutActivity::class.java, viewIntent("nothing")).create().get()
    // A file with neither header nor URL leaves the activity finishing, and create() returns
    // normally.
    assertTrue(bad.isFinishing)
  }
}
