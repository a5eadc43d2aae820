/*
 * Defines each navigation destination's route pattern. Brace placeholders name the arguments that
 * the composable wrappers read back, and Gallery is the only screen that builds concrete routes
 * itself.
 */
package net.selnelix.android.ui.navigation

import android.net.Uri
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

sealed class Screens(val route: String) {
    data object Onboarding : Screens("onboarding")
    data object Home : Screens("home")
    data object Settings : Screens("settings")
    data object SettingsDevice : Screens("settings/device/{deviceId}")
    data object SettingsProfile : Screens("settings/profile")
    data object CreateTransfer : Screens("createTransfer/{transferId}?isFromShareIntent={isFromShareIntent}")
    data object Peer : Screens("peer/{peerId}")
    data object AudioPicker : Screens("audioPicker/{requestId}")
    data object Gallery : Screens("gallery/{urls}") {
        fun toRoute(urls: List<Uri>): String {
            val urlsString = Json.encodeToString(urls.map { it.toString() })
            val encodedUrls = Uri.encode(urlsString)

            return "gallery/$encodedUrls"
        }
    }

    /**
     * Plain grouping object; only the objects nested in it are Screens.
     */
    object Help {
        data object SendToOtherPeople : Screens("help/sendToOtherPeople")
        data object SendToYourDevices : Screens("help/sendToYourDevices")
        data object AddDevice : Screens("help/addDevice")
        data object ShareApp : Screens("help/shareApp")
    }
}
