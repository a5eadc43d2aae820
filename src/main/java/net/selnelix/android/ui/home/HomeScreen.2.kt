package net.selnelix.android.ui.home

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.navigation.NavController
import kotlinx.coroutines.delay
import net.selnelix.android.ui.util.FadeOutNavigationBar
import net.selnelix.android.ui.util.rememberNotificationPermissionState
import net.selnelix.android.ui.util.rememberNuancedPermissionState
import net.selnelix.libblip.PeerId
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalFlavor
import net.selnelix.shared.Strings
import net.selnelix.shared.collectFrontendState
import net.selnelix.shared.localizedString
import net.selnelix.shared.rememberPeerPickerViewModel

/**
 * Hoists the dialog, menu and search state here so the dialogs and HomeScreenContent share the
 * same state objects.
 */
@Composable
fun HomeScreen(navController: NavController) {
    val frontendState = collectFrontendState(LocalCore)

    val app = LocalCore.current.dispatcher
    val context = LocalContext.current
    val flavor = LocalFlavor.current
    val urlHandler = LocalUriHandler.current
    // Coroutines launched from this scope are cancelled when HomeScreen leaves composition.
    val lifecycleScope = rememberCoroutineScope()

    val notificationPermissionState = rememberNotificationPermissionState()
    val writeExternalStorage = rememberNuancedPermissionState(
        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    val def = localizedString(Strings.STRINGS)

    val model = rememberPeerPickerViewModel()

    val pickerScreen = model.content.collectAsState()
    val searchScreen = model.searchQuery.collectAsState()
    // A non-null id shows the cancellation dialog. The same state object is passed down, so
    // content can set it and the dialog can clear it.
    val cancelPeerId = remember { mutableStateOf<PeerId?>(null) }

    TransferCancellationDialog(cancelPeerId)

    val removePeerId = remember { mutableStateOf<PeerId?>(null) }

    TransferRemovalDialog(removePeerId)

    val peerMenuOpen = remember { mutableStateOf(false) }

    // Clear the search query shortly after the peer menu closes
    LaunchedEffect(peerMenuOpen.value) {
        // This effect restarts on every toggle. Reopening the menu within 1000 ms cancels the
        // pending clear, so the query survives. It also runs on first composition, when the menu
        // starts closed.
        if (peerMenuOpen.value.not()) {
            delay(1000L)
            model.updateSearchQuery("")
        }
    }

    // Enabled only while the menu is open. Otherwise Back falls through to the default handling.
    BackHandler(enabled = peerMenuOpen.value) {
        peerMenuOpen.value = false
    }

    FadeOutNavigationBar {
        HomeScreenContent(
            peerMenuOpen = peerMenuOpen,
            model = model,
            searchContent = searchScreen,
            pickerContent = pickerScreen,
            strings = def,
            navController = navController,
            frontendState = frontendState,
            lifecycleScope = lifecycleScope,
            app = app,
            notificationPermissionState = notificationPermissionState,
            writeExternalStorage = writeExternalStorage,
            cancelPeerId = cancelPeerId,
            urlHandler = urlHandler,
            context = context,
            flavor = flavor,
            removePeerId = removePeerId,
        )
    }
}
