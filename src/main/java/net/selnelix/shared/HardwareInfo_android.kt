/*
 * Builds one HardwareInfo for this Android device from its ANDROID_ID, its market name and a
 * phone-or-tablet guess, and exposes it as HardwareInfo.Current.
 */
package net.selnelix.shared

import android.content.res.Configuration
import android.provider.Settings
import com.jaredrummler.android.device.DeviceName
import net.selnelix.libblip.DeviceKind

private val current = lazy {
    val id = Settings.Secure.getString(
        AndroidApp.context.contentResolver,
        Settings.Secure.ANDROID_ID)

    // Market name from the device database, falling back to the capitalized model name
    val deviceName: String = DeviceName.getDeviceName()

    // Only the XLARGE size bucket or larger counts as a tablet, so a LARGE screen is reported as a
    // Phone.
    val kind: DeviceKind = if ((AndroidApp.context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK ) >=
            Configuration.SCREENLAYOUT_SIZE_XLARGE) DeviceKind.Tablet
    else DeviceKind.Phone
    HardwareInfo(
        id,
        deviceName,
        kind
    )
}

val HardwareInfo.Companion.Current: HardwareInfo
    get() = current.value
