/*
 * Shows the whole app (NavigationRoot) on Cores that device has signed in and taken past
 * onboarding. It then drives the settings, profile, device and peer screens. Results are checked
 * on screen and in the Cores' state, often on a second Core of the same user or of another one.
 * device builds the Cores, show or openSettings puts one on screen, and waitFor or Core.await
 * waits for each change. Every name carries the run suffix, so searches and lists match only users
 * made by this test.
 */
package net.selnelix.android.ui.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import android.os.Looper
import java.io.File
import java.time.Duration
import java.util.UUID
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.navigation.NavigationRoot
import net.selnelix.android.ui.util.SystemBarsPaddingWorkaround
import net.selnelix.libblip.Core
import net.selnelix.libblip.PeerId
import net.selnelix.libblip.await
import net.selnelix.libblip.createOrStartTransfer
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.event.OnboardingSkipEnableNotifications
import net.selnelix.libblip.event.OnboardingSkipShareInstructions
import net.selnelix.libblip.event.Search
import net.selnelix.libblip.event.UpdateDevice
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.frontend.Search.Status
import net.selnelix.libblip.newCore
import net.selnelix.libblip.newFilesDir
import net.selnelix.libblip.signIn
import net.selnelix.libblip.step
import net.selnelix.libblip.usersOrDefault
import net.selnelix.shared.AndroidApp
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalFlavor
import net.selnelix.shared.LocalHardwareInfo
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Settings, profile, device and peer screens in the app's tree, on Cores signed in to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Random suffix shared by every name and email in one test instance. Two device calls with the
     * same name therefore sign in as the same user.
     */
    private val run = UUID.randomUUID().toString().take(8)

    @Before
    fun setUp() {
        AndroidApp.context = RuntimeEnvironment.getApplication()
    }

    /** A device of [name]'s user (one user per name in this run), signed in and past onboarding. */
    private fun device(name: String): Core = newCore().apply {
        // Signing in twice with one name gives two devices of a single user, which the rename and
        // remove tests rely on.
        signIn("$name-$run@example.com")
        dispatch(UpdateUser(name = "$name$run"))
        // Skips the last two onboarding steps through events, so the Core reaches Complete without
        // any UI.
        dispatch(OnboardingSkipEnableNotifications(ByteString.EMPTY))
        dispatch(OnboardingSkipShareInstructions(ByteString.EMPTY))
        // Waits until both the step and the new name show in state, so callers start from a
        // settled Core.
        await { it.step == Kind.Complete && it.currentUser?.name == "$name$run" }
    }

    /** Shows [core]'s app as MainActivity does, at home. */
    private fun show(core: Core) {
        rule.setContent {
            CompositionLocalProvider(
                LocalCore provides core,
                LocalFlavor provides core.flavor,
                LocalHardwareInfo provides core.hardwareInfo,
            ) {
                AndroidTheme { SystemBarsPaddingWorkaround { NavigationRoot() } }
            }
        }
    }

    /**
     * Reaches settings through the home screen's Menu button, as a person would.
     */
    private fun openSettings(core: Core) {
        show(core)
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Settings").performClick()
    }

    /**
     * Waits until any node in the tree shows [text]. Gives up after 20 seconds.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun renamingADeviceShowsTheNewNameOnTheUsersOtherDevice() {
        val phone = device("ann")
        val laptop = device("ann")
        // The phone's device id, used to find it in the laptop's copy of the user's devices.
        val phoneId = phone.state.value.auth!!.did
        openSettings(phone)
        // The current device comes first.
        rule.onAllNodesWithText("Phone")[0].performClick()
        rule.onNodeWithText("Name").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Work phone")
        rule.onNodeWithText("Save").performClick()
        // The new name shows on the phone first. The laptop's copy of the user is awaited
        // separately until it carries the same name.
        waitFor("Work phone")
        laptop.await { it.currentUser?.devices?.get(phoneId)?.name == "Work phone" }
    }

    @Test
    fun switchingSearchableOffHidesTheUserFromSearch() {
        val ann = device("ann")
        val bob = device("bob")
        // Searchable is switched on by an event. Only the switch-off goes through the UI.
        ann.dispatch(UpdateUser(searchableByName = true))
        ann.await { it.currentUser?.searchableByName == true }
        // Searches from bob's Core under [id] and returns the user ids found. Each call uses a new
        // id, because searches stay in the state under their id.
        fun search(id: String) = bob.run {
            dispatch(Search(id, "ann$run"))
            await { it.searches[id]?.status == Status.Done }.searches.getValue(id).results.map { it.id }
        }
        // Before the switch, a search for ann's full name finds exactly ann.
        assertEquals(listOf(ann.state.value.auth!!.user_id), search("s1"))

        openSettings(ann)
        // The row with ann's name leads to the screen holding the Searchable by name switch.
        rule.onNodeWithText("ann$run").performClick()
        // The switch keeps its width beside the row's text.
        rule.onNode(isToggleable()).assertIsDisplayed()
        rule.onNodeWithText("Searchable by name").performClick()
        ann.await { it.currentUser?.searchableByName == false }
        // After the switch, the same search finds no one.
        assertEquals(listOf<String>(), search("s2"))
    }

    @Test
    fun signingOutReturnsToTheSplashAndClearsTheState() {
        val ann = device("ann")
        openSettings(ann)
        // The first Sign out is the settings row. It is scrolled into view before the tap.
        rule.onNodeWithText("Sign out").performScrollTo().performClick()
        // The dialog's button.
        rule.onAllNodesWithText("Sign out").onLast().performClick()
        // The splash screen's button appears once sign-out has gone through.
        waitFor("Sign in with email")
        val state = ann.state.value
        assertNull(state.auth)
        assertEquals(Kind.STEP_SPLASH, state.step)
    }

    @Test
    fun removingAnotherDeviceDropsItFromTheList() {
        val phone = device("ann")
        val laptop = device("ann")
        // Naming the laptop gives the phone a unique text to find it by. The phone waits until its
        // copy of the user has that name.
        laptop.dispatch(UpdateDevice(laptop.state.value.auth!!.did, "Laptop", null))
        phone.await { state -> state.currentUser?.devices?.values?.any { it.name == "Laptop" } == true }
        openSettings(phone)
        rule.onNodeWithText("Laptop").performClick()
        rule.onNodeWithText("Remove device").performClick()
        // Remove here is the confirm button, not the Remove device row tapped just before.
        rule.onNodeWithText("Remove").performClick()
        // The laptop's row must disappear while the device list itself still shows.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Laptop").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Your devices").assertExists()
    }

    @Test
    fun aPeerOpenedFromHomeShowsItsTransfersAndCanBeRemoved() {
        val ann = device("ann")
        val bob = device("bob")
        val bobId = bob.state.value.auth!!.user_id
        // A file sent to Bob makes him one of Ann's people.
        val file = File(newFilesDir(), "note.txt").apply { writeText("hi") }
        // Creates and starts an outgoing transfer from ann to bob without the UI. getOrThrow fails
        // the test if creation fails.
        ann.dispatch.createOrStartTransfer(PeerId(userId = bobId), listOf(file.path), false, "").getOrThrow()
        // Waits until ann's Core records bob as a connection, so he appears on the home screen.
        ann.await { bobId in it.usersOrDefault.connections }
        show(ann)
        // Bob's cell in the tray (his name is on the transfer's cell too).
        rule.onAllNodesWithText("bob$run").onFirst().performClick()
        // The cell shows its pressed state for 160 ms on the main looper before it navigates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The peer screen shows the transfer's Waiting text.
        waitFor("Waiting")
        rule.onNodeWithContentDescription("Menu").performClick()
        // Removing from the menu must drop bob from ann's connections in the Core state.
        rule.onNodeWithText("Remove").performClick()
        ann.await { bobId !in it.usersOrDefault.connections }
    }
}
