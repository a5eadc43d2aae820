package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import net.selnelix.android.ui.util.rememberAppIcon
import net.selnelix.shared.OnboardingStepComposable
import net.selnelix.shared.Strings

/**
 * Stateless singleton, so the shared onboarding flow can refer to the Android splash step without
 * constructing it.
 */
object OnboardingSplashStep : OnboardingStepComposable.Splash {
    @Composable
    override fun Composable(next: () -> Unit) {
        // The header is 224dp tall: a 144dp icon plus 40dp padding above and below. The subtitle
        // fills the action slot and the footer stays empty.
        OnboardingStepScaffold(
            header = {
                Image(
                    painter = rememberAppIcon(),
                    contentDescription = "App Icon",
                    modifier = Modifier
                        .padding(vertical = 40.dp)
                        .size(144.dp)
                )
            },
            message = {
                onboardingTitle(Strings.Onboarding.Splash.title)
            },
            action = {
                onboardingSubtitle(text = Strings.Onboarding.Splash.subtitle)
            },
            footer = {}
        )
    }
}
