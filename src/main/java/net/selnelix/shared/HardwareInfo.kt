/*
 * Describes a device by optional identifier, display name and DeviceKind.
 */
package net.selnelix.shared

import net.selnelix.libblip.DeviceKind

data class HardwareInfo(
    val identifier: String?,
    val friendlyName: String,
    val kind: DeviceKind
) {
    companion object { }
}
