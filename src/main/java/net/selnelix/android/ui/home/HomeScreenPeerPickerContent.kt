package net.selnelix.android.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.Subheading
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.bottomInnerShadow
import net.selnelix.android.ui.util.rememberUmbrellaContentPickerLauncher
import net.selnelix.libblip.PeerPickerViewModel

/**
 * Body of the home screen's peer tray: a padded column holding a "Send directly" heading, a small
 * spacer and the peer tray. The tray's open-search action sets searchOpen to true.
 */
@Composable
internal fun HomeScreenPeerPickerContent(
    model: PeerPickerViewModel,
    navController: NavController,
    scope: CoroutineScope,
    searchOpen: MutableState<Boolean>,
) {
    Column(
        Modifier
            .background(LocalAndroidColors.current.trayBackground, RectangleShape)
            // Faint shadow along the bottom edge of the tray
            .bottomInnerShadow(Color.Black.copy(alpha = 0.015f), 30.dp)
            // Padding is 16 on the start, end and bottom edges but only 10 on top, so the heading
            // sits closer to the tray's upper edge.
            .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 16.dp)
    ) {
        Subheading(Modifier.padding(8.dp), "Send directly", LocalAndroidColors.current.subheadingText)
        Spacer(Modifier.height(4.dp))
        val contentPicker = rememberUmbrellaContentPickerLauncher()
        PeerTray(
            model = model,
            onNavigate = PeerNavigator(navController),
            // A picked item set becomes a transfer to the peer; the search closes after a send.
            onSelected = PeerContentLoader(scope, contentPicker) { searchOpen.value = false },
            // The help action always navigates to the "send to your devices" help route.
            onHelp = { navController.navigate(Screens.Help.SendToYourDevices.route) },
            // The open-search callback is created once and then stored, so PeerTray receives the
            // same instance on every recomposition.
            onOpenSearch = remember { OpenSearchLambda(searchOpen) },
        )
    }
}
