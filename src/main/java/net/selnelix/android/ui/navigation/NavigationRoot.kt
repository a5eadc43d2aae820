/*
 * Builds the app's navigation graph and provides its controller to every destination through
 * LocalNavController. NavigationRoot picks onboarding or home as the start route from the core
 * state, registers each screen's route, and wraps most destinations in NavigationContainer. The
 * transfer route reads its arguments through CreateTransferComposable. Two effects then run in
 * order: one resets the back stack when the start route changes, and one opens any routes queued
 * by share intents.
 */
package net.selnelix.android.ui.navigation

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import net.selnelix.android.ui.help.HelpAddDeviceScreen
import net.selnelix.android.ui.help.HelpShareAppScreen
import net.selnelix.android.ui.home.HomeScreen
import net.selnelix.android.ui.transfer.TransferCreateScreen
import net.selnelix.android.ui.transfer.shareIntentRoutes
import net.selnelix.libblip.isOnboardingComplete
import net.selnelix.libblip.logger
import net.selnelix.shared.LocalCore
import net.selnelix.shared.coreState

/** The app's one NavHostController, provided by [NavigationRoot]. */
val LocalNavController = compositionLocalOf<NavHostController> {
    // This is reached only when a composable reads LocalNavController outside NavigationRoot's
    // CompositionLocalProvider.
    logger.fatal("Missing compositionLocal of type NavHostController")
}

/** Fills a destination and paints the theme's background behind it. */
@Composable
fun NavigationContainer(content: @Composable () -> Unit) {
    // The fill uses MaterialTheme.colors.background rather than LocalAndroidColors, so it follows
    // the Material theme in scope.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
        content()
    }
}

/**
 * The app's NavHost. It starts at onboarding until the State says onboarding is complete, then at
 * home, and moves between the two (clearing the back stack) whenever that changes.
 */
@Composable
fun NavigationRoot() {
    val navController = rememberNavController()
    // The cast throws ClassCastException if the context is not an Activity. The activity is kept
    // so that pressing back on a shared-in transfer can finish it.
    val activity = LocalContext.current as Activity
    val isOnboardingComplete = LocalCore.coreState.isOnboardingComplete
    val startRoute = if (isOnboardingComplete) Screens.Home.route else Screens.Onboarding.route

    CompositionLocalProvider(LocalNavController provides navController) {
        // Because remember has no key, the NavHost keeps the first start route even when
        // onboarding later completes. The LaunchedEffect below handles that change instead.
        NavHost(navController, startDestination = remember { startRoute }) {
            composable(Screens.Onboarding.route, content = NavigationRootSingletons.onboardingDestination)
            composable(Screens.Home.route) { NavigationContainer { HomeScreen(navController) } }
            composable(Screens.Settings.route, content = NavigationRootSingletons.settingsDestination)
            composable(Screens.SettingsProfile.route, content = NavigationRootSingletons.settingsProfileDestination)
            composable(Screens.SettingsDevice.route) {
                SettingsDeviceComposable(NavigationRootSingletons.settingsDeviceDestination)(this, it)
            }
            // transferId is a required string. isFromShareIntent gets a false default from
            // IsFromShareIntentArgument, so routes may leave it out.
            composable(
                Screens.CreateTransfer.route,
                arguments = listOf(
                    navArgument("transferId") { type = NavType.StringType },
                    navArgument("isFromShareIntent", IsFromShareIntentArgument),
                ),
            ) {
                // The builder is invoked at once with this scope and entry. It pulls transferId
                // and isFromShareIntent from the entry's bundle before composing the screen.
                CreateTransferComposable { _, transferId, isFromShareIntent ->
                    NavigationContainer {
                        // A transfer shared in from another app returns to that app.
                        TransferCreateScreen(transferId, onBack = {
                            if (isFromShareIntent) activity.finish() else navController.popBackStack()
                        })
                    }
                }(this, it)
            }
            composable(Screens.Peer.route) { PeerComposable(NavigationRootSingletons.peerDestination)(this, it) }
            composable(Screens.AudioPicker.route) {
                AudioPickerComposable(NavigationRootSingletons.audioPickerDestination)(this, it)
            }
            composable(Screens.Gallery.route) { GalleryComposable(NavigationRootSingletons.galleryDestination)(this, it) }
            composable(Screens.Help.SendToYourDevices.route, content = NavigationRootSingletons.helpSendToYourDevicesDestination)
            composable(Screens.Help.SendToOtherPeople.route, content = NavigationRootSingletons.helpSendToOtherPeopleDestination)
            composable(Screens.Help.AddDevice.route) { NavigationContainer { HelpAddDeviceScreen() } }
            composable(Screens.Help.ShareApp.route) { NavigationContainer { HelpShareAppScreen() } }
        }
    }

    // This effect is keyed on startRoute. For example, when onboarding completes and the start
    // route moves from onboarding to home, it navigates to home and pops the whole graph
    // inclusively, so back cannot return to onboarding. When the current destination already
    // equals the start route, nothing is navigated.
    LaunchedEffect(startRoute) {
        if (navController.currentDestination?.route != startRoute) {
            navController.navigate(startRoute) {
                popUpTo(navController.graph.id) { inclusive = true }
            }
        }
    }
    // Opens the screens of the share intents MainActivity takes (after the effect above, which
    // would otherwise clear them).
    LaunchedEffect(Unit) { for (route in shareIntentRoutes) navController.navigate(route) }
}
