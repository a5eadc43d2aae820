/*
 * Drives the onboarding screen on a fresh Core with taps and typing, and checks the Core's state
 * after each step. The setup in @Before shows OnboardingScreen under the Core and its hardware
 * info. upToTheCode then taps through to the code step. From there each test walks the remaining
 * steps, enters a wrong code, or asks for the code again. Each step change is awaited with
 * waitFor, which polls the Core's state rather than the UI, until the step has finished loading.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.util.UUID
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.util.SystemBarsPaddingWorkaround
import net.selnelix.libblip.TestServer
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.frontend.Onboarding.Step.Kind
import net.selnelix.libblip.newCore
import net.selnelix.libblip.step
import net.selnelix.shared.AndroidApp
import net.selnelix.shared.LocalCore
import net.selnelix.shared.LocalHardwareInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The onboarding screen against the Core and the stand-in server, driven as a person does. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * JUnit makes a new instance for each test method, so every test gets its own Core.
     */
    private val core = newCore()
    private val email = "ada-${UUID.randomUUID().toString().take(8)}@example.com"

    @Before
    fun show() {
        // Set before setContent, so it is in place when the screen first composes.
        AndroidApp.context = RuntimeEnvironment.getApplication()
        rule.setContent {
            CompositionLocalProvider(LocalCore provides core, LocalHardwareInfo provides core.hardwareInfo) {
                AndroidTheme { SystemBarsPaddingWorkaround { OnboardingScreen() } }
            }
        }
    }

    /**
     * Passes only when the Core is at [kind] and that step's loading flag is false. A missing
     * onboarding or a null flag does not count. Gives up after 20 seconds.
     */
    private fun waitFor(kind: Kind) = rule.waitUntil(20_000) {
        core.state.value.let { it.step == kind && it.onboarding?.thisStep?.loading == false }
    }

    /**
     * Assumes exactly one text field on screen. The lookup fails if a step shows none or several.
     */
    private fun field() = rule.onNode(hasSetTextAction())

    private fun upToTheCode() {
        rule.onNodeWithText("Sign in with email").performClick()
        waitFor(Kind.STEP_REGISTRATION_EMAIL)
        field().performTextInput(email)
        rule.onNodeWithText("Continue").performClick()
        waitFor(Kind.STEP_REGISTRATION_CODE)
    }

    @Test
    fun walksThroughEveryStep() {
        upToTheCode()
        // TestServer.code gives the code the server holds for this email.
        field().performTextInput(TestServer.code(email))
        rule.onNodeWithText("Continue").performClick()
        waitFor(Kind.STEP_PROFILE)
        // Replacement clears whatever the profile field already holds, so the name ends up as
        // exactly Ada.
        field().performTextReplacement("Ada")
        rule.onNodeWithText("Continue").performClick()
        waitFor(Kind.STEP_ENABLE_NOTIFICATIONS)
        rule.onNodeWithText("Skip").performClick()
        waitFor(Kind.STEP_SHARE_INSTRUCTIONS)
        rule.onNodeWithText("Done").performClick()
        waitFor(Kind.Complete)
        // The typed name must reach the Core's current user. It is polled on its own rather than
        // asserted once after Complete.
        rule.waitUntil(20_000) { core.state.value.currentUser?.name == "Ada" }
    }

    @Test
    fun aWrongCodeShowsTheErrorAndStaysOnTheCodeStep() {
        upToTheCode()
        // Picks a code certain to be wrong: 000000, unless that happens to be the real code, in
        // which case 111111.
        field().performTextInput(if (TestServer.code(email) == "000000") "111111" else "000000")
        rule.onNodeWithText("Continue").performClick()
        rule.waitUntil(20_000) { core.state.value.onboarding?.thisStep?.error != null }
        // The error string held by the Core must be the text the screen shows.
        rule.onNodeWithText(core.state.value.onboarding?.thisStep?.error!!).assertIsDisplayed()
        assertEquals(Kind.STEP_REGISTRATION_CODE, core.state.value.step)
    }

    @Test
    fun resendCodeGoesBackToTheEmailStepWithTheEmailKept() {
        upToTheCode()
        rule.onNodeWithText("Resend code").performClick()
        waitFor(Kind.STEP_REGISTRATION_EMAIL)
        // Going back keeps the address typed earlier in the email field.
        field().assert(hasText(email))
    }
}
