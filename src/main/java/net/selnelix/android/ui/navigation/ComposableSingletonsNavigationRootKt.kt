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

/**
 * This object holds each screen's composable content once, so destinations reuse the same lambda
 * instances instead of creating new ones on each call.
 */
internal object ComposableSingletonsNavigationRootKt {
    @JvmField
    val lambda_1: @Composable () -> Unit = { OnboardingScreen() }

    /**
     * For destinations without arguments, the back stack entry is ignored and the shared lambda_1
     * is wrapped in NavigationContainer.
     */
    @JvmField
    val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(lambda_1) }

    @JvmField
    val lambda_3: @Composable () -> Unit = { SettingsScreen() }

    @JvmField
    val lambda_4: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(lambda_3) }

    @JvmField
    val lambda_5: @Composable () -> Unit = { SettingsProfileScreen() }

    @JvmField
    val lambda_6: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(lambda_5) }

    /**
     * Inner content is built inline here because it captures deviceId, so it cannot be one shared
     * instance. The back stack entry is unused.
     */
    @JvmField
    val lambda_7: @Composable (NavBackStackEntry, String) -> Unit = { _, deviceId ->
        NavigationContainer {
            SettingsDeviceScreen(deviceId)
        }
    }

    @JvmField
    val lambda_8: @Composable () -> Unit = { HelpScreenSendToYourDevices() }

    @JvmField
    val lambda_9: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(lambda_8) }

    @JvmField
    val lambda_10: @Composable () -> Unit = { HelpScreenSendToOtherPeople() }

    @JvmField
    val lambda_11: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { NavigationContainer(lambda_10) }

    @JvmField
    val lambda_12: @Composable (NavBackStackEntry, List<Uri>) -> Unit = { _, urls ->
        NavigationContainer {
            GalleryScreen(urls)
        }
    }

    @JvmField
    val lambda_13: @Composable (NavBackStackEntry, PeerId) -> Unit = { _, peerId ->
        NavigationContainer {
            PeerScreen(peerId)
        }
    }

    /**
     * The screen receives the result writer directly; it is the only destination here given one.
     */
    @JvmField
    val lambda_14: @Composable (NavBackStackEntry, NavResultWriter<List<String>>) -> Unit = { _, resultWriter ->
        NavigationContainer {
            AudioPickerScreen(resultWriter)
        }
    }
}
