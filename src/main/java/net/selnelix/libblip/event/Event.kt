package net.selnelix.libblip.event

/** Anything the UI hands the core: every event is a Wire message. */
typealias Event = com.squareup.wire.Message<*, *>
