package net.selnelix.android

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import net.selnelix.libblip.frontend.Onboarding
import net.selnelix.libblip.frontend.State
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** The app as a launcher starts it: onboarding when signed out, home once the saved State says onboarding is complete. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Starts the App (and its Core, which reads the saved State) and the launcher activity. */
    private fun launch(): ActivityScenario<Activity> {
        val context = ApplicationProvider.getApplicationContext<App>()
        return ActivityScenario.launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    }

    @Test
    fun signedOutStartsAtTheSplash() {
        launch().use { rule.onNodeWithText("Sign in with email").assertExists() }
    }

    @Test
    fun completedOnboardingStartsAtHome() {
        val filesDir = RuntimeEnvironment.getTempDirectory().basePath.resolve("net.selnelix.android-dataDir/files").toFile()
        filesDir.mkdirs()
        val state = State(onboarding = Onboarding(Onboarding.Step(Onboarding.Step.Kind.Complete)))
        File(filesDir, "state.dat").writeBytes(State.ADAPTER.encode(state))
        launch().use { rule.onNodeWithText("Nothing here yet").assertExists() }
    }
}
