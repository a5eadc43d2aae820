package net.selnelix.libblip

import net.selnelix.libblip.event.NotificationTokenGenerated
import okio.ByteString.Companion.toByteString

/** Dispatch a `NotificationTokenGenerated` event built from the platform push token string. */
fun ((NotificationTokenGenerated) -> Unit).dispatchToken(token: String) {
    // The token travels as its UTF-8 bytes.
    invoke(NotificationTokenGenerated(token.encodeToByteArray().toByteString()))
}
