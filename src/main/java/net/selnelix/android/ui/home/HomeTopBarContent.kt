/*
 * Connects the home screen's shared state and callbacks to the HomeTopBar composable. Search
 * visibility lives in the caller-owned searchOpen MutableState, which the bar sets to true on a
 * search click and to false when its field loses focus. Query text goes out through the view
 * model's updateSearchQuery and comes back through searchQuery. Feedback opens the fixed
 * feedbackUri, and Settings navigates to the settings route.
 */
package net.selnelix.android.ui.home

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.navigation.NavController
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.topPadding
import net.selnelix.libblip.PeerPickerContent
import net.selnelix.libblip.PeerPickerViewModel
import net.selnelix.libblip.frontend.Search

/**
 * The constructor takes State holders rather than plain values, so the latest searchOpen, query
 * and picker content are read each time the bar composes.
 */
class HomeTopBarContent(
    private val searchOpen: MutableState<Boolean>,
    private val model: PeerPickerViewModel,
    private val searchQuery: State<String>,
    private val peerPickerContent: State<PeerPickerContent>,
    private val uriHandler: UriHandler,
    private val feedbackUri: String,
    private val navController: NavController,
) {
    /**
     * Reading .value inside this composable subscribes it to those states, so a change to any of
     * them recomposes the bar.
     */
    @Composable
    operator fun invoke() {
        // searching is true only for SearchResults with status InProgress; any other content
        // counts as not searching. uriHandler must be an AndroidUriHandler, or the Feedback click
        // throws ClassCastException.
        HomeTopBar(
            modifier = Modifier
                .background(LocalAndroidColors.current.background, RectangleShape)
                .topPadding(),
            searchVisible = searchOpen.value,
            onSearchClicked = { searchOpen.value = true },
            onSearchFocusLost = { searchOpen.value = false },
            onSearchQueryChange = model::updateSearchQuery,
            searchQuery = searchQuery.value,
            searching = (peerPickerContent.value as? PeerPickerContent.SearchResults)?.status == Search.Status.InProgress,
            onFeedbackClicked = { (uriHandler as AndroidUriHandler).openUri(feedbackUri) },
            onSettingsClicked = { navController.navigate(Screens.Settings.route) }
        )
    }
}
