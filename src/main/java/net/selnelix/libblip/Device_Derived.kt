package net.selnelix.libblip

/**
 * A blank name, not only an empty one, falls back to the kind's enum name.
 */
fun Device.displayName(): String = name.ifBlank { kind.name }

/**
 * Laptop and Desktop share "computer"; GenericDevice, or any new constant, gets "device".
 */
fun DeviceKind.label(): String = when (this) {
    DeviceKind.Phone -> "phone"
    DeviceKind.Tablet -> "tablet"
    DeviceKind.Laptop, DeviceKind.Desktop -> "computer"
    else -> "device"
}

/**
 * Names compare case-insensitively, and equal names fall back to id, so the order never depends on
 * input order.
 */
fun Collection<Device>.sortedByName(): List<Device> =
    sortedWith(compareBy({ it.name.lowercase() }, { it.id }))

/** Orders the current device ahead of other devices. */
fun Collection<Device>.sortedCurrentDeviceFirst(): List<Device> =
    sortedWith(compareBy { !it.isCurrent })

fun List<Device>.toPeers(userId: String): ArrayList<Peer.Device> {
    return ArrayList(map {
        Peer.Device(device = it, userId = userId)
    })
}

/** Devices other than the current device. */
fun Collection<Device>.withoutCurrent(): ArrayList<Device> {
    return filterTo(arrayListOf()) { !it.isCurrent }
}
