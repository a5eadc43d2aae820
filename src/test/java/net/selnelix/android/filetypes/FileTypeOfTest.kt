/*
 * Checks that FileType.fileTypeOf sorts file URIs into kinds by their extension. It runs under
 * Robolectric with a plain Application, so the app's own start-up is skipped. Each case parses a
 * file URI and compares the result with one FileType value.
 */
package net.selnelix.android.filetypes

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import net.selnelix.libblip.FileType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FileTypeOfTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    private fun typeOf(uri: String) = FileType.fileTypeOf(context, Uri.parse(uri))

    @Test
    fun classifiesByExtension() {
        // The extension is upper-case .JPG and still yields PHOTO.
        assertEquals(FileType.PHOTO, typeOf("file:///sdcard/DCIM/IMG_0001.JPG"))
        assertEquals(FileType.VIDEO, typeOf("file:///sdcard/Movies/clip.mp4"))
        assertEquals(FileType.PDF, typeOf("file:///sdcard/Download/report.pdf"))
        // An extension that no kind claims falls back to UNKNOWN.
        assertEquals(FileType.UNKNOWN, typeOf("file:///sdcard/Download/data.xyz"))
    }
}
