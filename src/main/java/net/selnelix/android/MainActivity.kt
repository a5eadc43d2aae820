/*
 * Sets up the launcher's Compose screen. Each onCreate takes the already built Core from App and
 * lets handleShareIntents see the saved state and the core's dispatch. It then nests AndroidTheme,
 * the system bar padding wrapper and the navigation root inside the providers.
 */
package net.selnelix.android

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.navigation.NavigationRoot
import net.selnelix.android.ui.transfer.handleShareIntents
import net.selnelix.android.ui.util.SystemBarsPaddingWorkaround
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalFlavor
import net.selnelix.shared.LocalHardwareInfo

/** The launcher activity: provides the Core, Flavor and HardwareInfo to the screens of [NavigationRoot]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Application.onCreate runs before any activity is created, so App.core() is ready here.
        val core = App.core()
        handleShareIntents(savedInstanceState, core.dispatch)
        setContent {
            // The providers wrap AndroidTheme, so the theme's composables can also read them.
            CompositionLocalProvider(
                LocalCore provides core,
                LocalFlavor provides core.flavor,
                LocalHardwareInfo provides core.hardwareInfo,
            ) {
                AndroidTheme {
                    SystemBarsPaddingWorkaround {
                        NavigationRoot()
                    }
                }
            }
        }
    }
}
