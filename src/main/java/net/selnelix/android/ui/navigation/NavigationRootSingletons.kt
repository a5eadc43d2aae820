/*
 * Holds each navigation destination's composable as a stored field of one object, so every read
 * returns the same lambda instance. Destinations without arguments ignore the back stack entry and
 * wrap a shared screen lambda in NavigationContainer. Destinations with an argument (a device id,
 * gallery URIs, a peer id or an audio-picker result writer) take it as a second parameter, ignore
 * the entry and pass the argument to their screen inside NavigationContainer.
 */
package net.selnelix.android.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import net.selnelix.android.ui.audiopicker.AudioPickerScreen
import net.selnelix.android.ui.gallery.GalleryScreen
import net.selnelix.android.ui.help.HelpScreenSendToOtherPeople
import net.selnelix.android.ui.help.HelpScreenSendToYourDevices
import net.selnelix.android.ui.onboarding.OnboardingScreen
import net.selnelix.android.ui.peer.PeerScreen
import net.selnelix.android.ui.settings.SettingsDeviceScreen
import net.selnelix.android.ui.settings.SettingsProfileScreen
import net.selnelix.android.ui.settings.SettingsScreen
import net.selnelix.libblip.PeerId

internal object NavigationRootSingletons {
    @JvmField
    val onboardingScreen: @Composable () -> Unit = { OnboardingScreen() }

    /**
     * For destinations without arguments, the back stack entry is ignored and the shared
     * onboardingScreen is wrapped in NavigationContainer.
     */
    @JvmField
    val onboardingDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(onboardingScreen) }

    @JvmField
    val settingsScreen: @Composable () -> Unit = { SettingsScreen() }

    @JvmField
    val settingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(settingsScreen) }

    @JvmField
    val settingsProfileScreen: @Composable () -> Unit = { SettingsProfileScreen() }

    @JvmField
    val settingsProfileDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(settingsProfileScreen) }

    /**
     * Unlike the destinations above, this lambda has no AnimatedContentScope receiver, and the
     * device id arrives as its second argument.
     */
    @JvmField
    val settingsDeviceDestination: @Composable (NavBackStackEntry, String) -> Unit = { _, deviceId ->
        NavigationContainer {
            SettingsDeviceScreen(deviceId)
        }
    }

    @JvmField
    val helpSendToYourDevicesScreen: @Composable () -> Unit = { HelpScreenSendToYourDevices() }

    @JvmField
    val helpSendToYourDevicesDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(helpSendToYourDevicesScreen) }

    @JvmField
    val helpSendToOtherPeopleScreen: @Composable () -> Unit = { HelpScreenSendToOtherPeople() }

    @JvmField
    val helpSendToOtherPeopleDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(helpSendToOtherPeopleScreen) }

    /**
     * The URI list is forwarded unchanged, so an empty list still opens GalleryScreen.
     */
    @JvmField
    val galleryDestination: @Composable (NavBackStackEntry, List<Uri>) -> Unit = { _, urls ->
        NavigationContainer {
            GalleryScreen(urls)
        }
    }

    @JvmField
    val peerDestination: @Composable (NavBackStackEntry, PeerId) -> Unit = { _, peerId ->
        NavigationContainer {
            PeerScreen(peerId)
        }
    }

    /**
     * The writer carries the picked list of strings back to whoever opened the picker, and this
     * lambda only forwards it.
     */
    @JvmField
    val audioPickerDestination: @Composable (NavBackStackEntry, NavResultWriter<List<String>>) -> Unit = { _, resultWriter ->
        NavigationContainer {
            AudioPickerScreen(resultWriter)
        }
    }
}
