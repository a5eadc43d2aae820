/*
 * Opens a viewed shortcut file, parses it in the [InternetShortcut] format, and hands its URL back
 * to the system as a new view request. onCreate passes its launching intent to readShortcut. Any
 * exception from reading or parsing is logged, and the activity finishes without redirecting. On
 * success it starts an ACTION_VIEW intent for the shortcut's URL string and then finishes.
 */
package net.selnelix.android.internetshortcut

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.activity.ComponentActivity

import io.ktor.http.Url

import java.util.Locale

import net.selnelix.libblip.Logger
import net.selnelix.shared.InternetShortcut

import okio.Buffer
import okio.source

class InternetShortcutActivity : ComponentActivity() {
    val logger: Logger = net.selnelix.libblip.logger.withAttrs("InternetShortcutActivity")

    /**
     * Reads an InternetShortcut described by an [Intent].
     * The intent's data must be a URI that the content resolver
     * can open an input stream to that contains the required information.
     */
    fun readShortcut(intent: Intent): InternetShortcut {
        require(intent.action == Intent.ACTION_VIEW) { "intent action must be ACTION_VIEW" }
        val data = intent.data ?: throw IllegalArgumentException("intent data must not be null")
        val stream = applicationContext.contentResolver.openInputStream(data)
            ?: throw Exception("unable to open input stream")
        // Reads at most 8192 bytes of the shortcut file.
        val text = stream.use {
            val buffer = Buffer()
            // One read call may return fewer bytes than requested, and nothing after that chunk is
            // seen, so a URL key placed later fails the URL check.
            it.source().read(buffer, 8192L)
            buffer.readUtf8()
        }

        val lines = text.lineSequence().iterator()
        require(lines.hasNext()) { "input: insufficient lines" }
        // lineSequence splits on \n, \r\n and \r, so CRLF files still match, but leading spaces or
        // different case fail.
        require(lines.next() == "[InternetShortcut]") { "input: first line must be [InternetShortcut]" }
        var url: Url? = null
        var title: String? = null
        while (lines.hasNext()) {
            val parts = lines.next().split("=", limit = 2)
            val key = parts.first().trim()
            val value = parts.getOrNull(1)?.trim() ?: ""
            // Keys match case-insensitively, other keys and section lines are skipped, and a
            // repeated key keeps its last value.
            when (key.uppercase(Locale.ROOT)) {
                "URL" -> url = Url(value)
                "TITLE" -> title = value
            }
        }
        requireNotNull(url) { "input: missing key: URL" }
        return InternetShortcut(url, title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent == null) {
            // Should never happen.
            logger.fatal("activity started without intent")
        }

        val shortcut = try {
            readShortcut(intent)
        } catch (err: Exception) {
            logger.error(err)
            finish()
            return
        }

        // Re-dispatch the link into the OS for processing.
        val redirectIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(shortcut.urlString)
        }
        startActivity(redirectIntent)
        finish()
    }
}
