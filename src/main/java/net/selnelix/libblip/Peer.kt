package net.selnelix.libblip

/** Someone to send to: a person, or one device of a user (maybe the current one). */
sealed class Peer : java.io.Serializable {
  abstract val id: PeerId
  abstract val name: String
  /** What tells two peers with the same name apart, e.g. an email. */
  abstract val handle: String

  data class User(val user: net.selnelix.libblip.User) : Peer() {
    override val id get() = PeerId(userId = user.id)
    override val name get() = user.name
    override val handle get() = user.email
  }

  data class Device(val device: net.selnelix.libblip.Device, val userId: String) : Peer() {
    override val id get() = PeerId(userId = userId, deviceId = device.id)
    override val name get() = device.displayName()
    override val handle get() = device.kind.label()
  }
}

fun Peer.displayName(): String = name.ifBlank { handle }

fun Peer.subtitle(): String = when (this) {
  is Peer.User -> user.description()
  is Peer.Device -> if (device.isCurrent) "This ${device.kind.label()}" else device.kind.label()
}

/** The device's kind when its name says nothing more, else null. */
fun Peer.Device.secondaryName(): String? = device.kind.label().takeIf { device.name.isNotBlank() }

fun User.description(): String = email

/** Path-safe text form: "<userId>" or "<userId>:<deviceId>". */
fun PeerId.asString(): String = if (deviceId.isEmpty()) userId else "$userId:$deviceId"

fun peerIdFromString(s: String): PeerId =
  s.split(":", limit = 2).let { PeerId(userId = it[0], deviceId = it.getOrElse(1) { "" }) }
