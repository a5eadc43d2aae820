/*
 * Draws the first onboarding screen. The lockup header holds the app icon, title and subtitle, and
 * the footer holds a sign-in button and a legal notice with links. Tapping the button calls the
 * next callback passed in by the caller. Tapping a link in the notice opens it through the
 * platform URI handler instead, so onboarding stays where it is.
 */
package net.selnelix.android.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.util.rememberAppIcon
import net.selnelix.shared.LinkableText
import net.selnelix.shared.OnboardingStepComposable
import net.selnelix.shared.SimpleLinkTextButton
import net.selnelix.shared.Strings

/**
 * The object holds no state, so every composition rebuilds the same layout from the shared strings
 * and the current theme values.
 */
object OnboardingSplashStep : OnboardingStepComposable.Splash {
    @Composable
    override fun Composable(next: () -> Unit) {
        // The header is 224dp tall: a 144dp icon plus 40dp padding above and below. The body stays
        // empty; the footer holds the actions.
        OnboardingLockup(
            icon = {
                Image(
                    painter = rememberAppIcon(),
                    contentDescription = "App Icon",
                    modifier = Modifier
                        .padding(vertical = 40.dp)
                        .size(144.dp)
                )
            },
            title = {
                OnboardingTitle(Strings.Onboarding.Splash.title)
            },
            subtitle = {
                OnboardingSubtitle(text = Strings.Onboarding.Splash.subtitle)
            },
            body = {},
        ) {
            // The footer column places the button and the notice 16dp apart, both centered
            // horizontally.
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier,
            ) {
                // This is the only use of next; each tap calls it directly, with no checks in
                // between.
                OnboardingButton(
                    "Sign in with email",
                    onClick = next,
                )

                // The handler is read here, in composable scope, because a composition local can't
                // be read from inside the onClick lambda that later uses it.
                val uriHandler = LocalUriHandler.current
                // Each link tap passes the link target string to openUri. The style starts from
                // the theme's default text style and overrides only color, font size and
                // alignment.
                LinkableText(
                    text = Strings.Onboarding.Splash.legalNotice,
                    style = LocalAndroidTextStyles.current.defaultStyle.copy(
                        color = LocalAndroidColors.current.textColor,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    ),
                    link = SimpleLinkTextButton(
                        color = LocalAndroidColors.current.linkColor,
                        onClick = { uriHandler.openUri(it) },
                    )
                )
            }
        }
    }
}
