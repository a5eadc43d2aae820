/*
 * Declares one interface per onboarding screen, each with a single composable method. The caller
 * passes in what the screen shows, such as the email, the loading flag or the error, and the
 * screen reports progress only through the callbacks it is given.
 */
package net.selnelix.shared

import android.net.Uri
import androidx.compose.runtime.Composable
import net.selnelix.libblip.User

/** The steps [OnboardingStepper] shows; the platform supplies one of each. */
object OnboardingStepComposable {
    interface Splash {
        @Composable fun Composable(next: () -> Unit)
    }

    interface EmailEntry {
        @Composable fun Content(email: String, loading: Boolean, error: String?, onPress: (String) -> Unit)
    }

    interface CodeEntry {
        /**
         * Takes the same inputs as EmailEntry.Content, plus onOtpResend for asking again.
         */
        @Composable fun Content(email: String, loading: Boolean, error: String?, onPress: (String) -> Unit, onOtpResend: () -> Unit)
    }

    interface Profile {
        /**
         * onPickAvatar takes an image Uri, the same type that AvatarEditor's onAvatarPicked hands
         * out.
         */
        @Composable fun Content(user: User, onPickAvatar: (Uri) -> Unit, onProfileUpdate: (String) -> Unit)
    }

    interface CompanionDeviceSetup {
        @Composable fun Composable(next: () -> Unit)
    }

    interface EnableNotifications {
        @Composable fun Content(next: () -> Unit)
    }

    interface ShareInstructions {
        @Composable fun Content(next: () -> Unit)
    }
}
