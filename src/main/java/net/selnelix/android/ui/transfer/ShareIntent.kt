package net.selnelix.android.ui.transfer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.IntentCompat
import kotlinx.coroutines.channels.Channel
import net.selnelix.libblip.createOrStartTransfer
import net.selnelix.libblip.event.Event
import net.selnelix.libblip.logger
import net.selnelix.shared.InternetShortcut
import net.selnelix.shared.ScratchFile
import net.selnelix.shared.parse

/** The createTransfer routes of the share intents taken so far, for NavigationRoot to open. */
val shareIntentRoutes = Channel<String>(Channel.UNLIMITED)

/**
 * Takes the share intents this activity is started with (not again after a configuration change)
 * or given later.
 */
fun ComponentActivity.handleShareIntents(savedInstanceState: Bundle?, dispatch: (Event) -> Unit) {
    if (savedInstanceState == null) handleShareIntent(intent, dispatch)
    addOnNewIntentListener { handleShareIntent(it, dispatch) }
}

/**
 * Creates the transfer of an ACTION_SEND / ACTION_SEND_MULTIPLE of files, or of a text URL saved
 * as an internet-shortcut (.url) file, and queues its createTransfer route. Other intents, and a
 * text that is no http(s) URL, are left alone.
 */
fun handleShareIntent(intent: Intent, dispatch: (Event) -> Unit) {
    val files = when (intent.action) {
        Intent.ACTION_SEND -> listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
        Intent.ACTION_SEND_MULTIPLE -> IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
        else -> return
    }.map { it.toString() }
    // The shortcut is a scratch file of the app's own, so it is deleted once sent.
    val paths = files.ifEmpty {
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim() ?: return
        val shortcut = InternetShortcut.parse(text, intent.getStringExtra(Intent.EXTRA_SUBJECT)) ?: return
        listOf(ScratchFile.writeInternetShortcut(shortcut))
    }
    dispatch.createOrStartTransfer(
        inviteTo = null,
        paths = paths,
        deleteWhenDone = files.isEmpty(),
        debugTransferDescription = "share_intent",
    ).onSuccess {
        shareIntentRoutes.trySend("createTransfer/$it?isFromShareIntent=true")
    }.onFailure {
        logger.error("createOrStartTransfer from a share intent failed", "error" to it)
    }
}
