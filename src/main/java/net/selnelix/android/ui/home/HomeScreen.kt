package net.selnelix.android.ui.home

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import net.selnelix.android.AppInfo
import kotlinx.coroutines.delay
import net.selnelix.android.ui.components.DropdownMenuItemContent
import net.selnelix.android.ui.util.FadeOutNavigationBar
import net.selnelix.android.ui.util.rememberNotificationPermissionState
import net.selnelix.android.ui.util.rememberNuancedPermissionState
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalFlavor
import net.selnelix.shared.coreState
import net.selnelix.shared.rememberPeerPickerViewModel

/**
 * Hoists the dialog and search state here so the dialogs and HomeScreenContent share the
 * same state objects.
 */
@Composable
fun HomeScreen(navController: NavController) {
    val frontendState = LocalCore.coreState

    val context = LocalContext.current
    val flavor = LocalFlavor.current
    val urlHandler = LocalUriHandler.current
    // The destination's scope: it outlives a visit to another screen (the audio picker), so a pick
    // made there still becomes a transfer on return. It is cancelled when home leaves the back stack.
    val lifecycleScope = LocalLifecycleOwner.current.lifecycleScope

    val notificationPermissionState = rememberNotificationPermissionState()
    val writeExternalStorage = rememberNuancedPermissionState(
        permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // The Feedback item's mail link
    val feedbackUri = AppInfo.buildFeedbackUri()

    val model = rememberPeerPickerViewModel()

    val peerPickerContent = model.content.collectAsState()
    val searchQuery = model.searchQuery.collectAsState()
    // A non-null id shows the cancellation dialog. The same state object is passed down, so
    // content can set it and the dialog can clear it.
    val cancelTransferId = remember { mutableStateOf<String?>(null) }

    TransferCancellationDialog(cancelTransferId)

    val removeTransferId = remember { mutableStateOf<String?>(null) }

    TransferRemovalDialog(removeTransferId)

    val searchOpen = remember { mutableStateOf(false) }

    // Clear the search query shortly after the search closes
    LaunchedEffect(searchOpen.value) {
        // This effect restarts on every toggle. Reopening the search within 1000 ms cancels the
        // pending clear, so the query survives. It also runs on first composition, when the search
        // starts closed.
        if (searchOpen.value.not()) {
            delay(1000L)
            model.updateSearchQuery("")
        }
    }

    // Enabled only while the search is open. Otherwise Back falls through to the default handling.
    BackHandler(enabled = searchOpen.value) {
        searchOpen.value = false
    }

    FadeOutNavigationBar {
        HomeScreenContent(
            searchOpen = searchOpen,
            peerPickerViewModel = model,
            searchQuery = searchQuery,
            peerPickerContent = peerPickerContent,
            uriHandler = urlHandler,
            feedbackUri = feedbackUri,
            navController = navController,
            frontendState = frontendState,
            coroutineScope = lifecycleScope,
            permissionState = notificationPermissionState,
            secondaryPermissionState = writeExternalStorage,
            cancelTransferId = cancelTransferId,
            context = context,
            flavor = flavor,
            removeTransferId = removeTransferId,
        )
    }
}

/** Cached `@Composable RowScope.() -> Unit` for the "Send photos" item. */
internal val sendPhotosItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send photos") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send files" item. */
internal val sendFilesItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send files") }

/** Cached `@Composable RowScope.() -> Unit` for the "Capture photo" item. */
internal val capturePhotoItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Capture photo") }

/** Cached `@Composable RowScope.() -> Unit` for the "Send audio" item. */
internal val sendAudioItemLambda: @Composable RowScope.() -> Unit = { DropdownMenuItemContent(text = "Send audio") }
