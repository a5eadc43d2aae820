package net.selnelix.shared

import androidx.compose.runtime.compositionLocalOf
import net.selnelix.libblip.Flavor
import net.selnelix.libblip.HardwareInfo
import net.selnelix.libblip.logger

/**
 * Provided by the launcher activity; reading these without a provider is fatal.
 */
val LocalFlavor = compositionLocalOf<Flavor> { logger.fatal("Missing compositionLocal of type Flavor") }

val LocalHardwareInfo = compositionLocalOf<HardwareInfo> { logger.fatal("Missing compositionLocal of type HardwareInfo") }
