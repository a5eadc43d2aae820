/*
 * Shows whichever onboarding step the core reports, using a composable the host supplies for each
 * step kind, and turns each step's user actions into events passed to the core's dispatch
 * function. Step data comes from the LocalCore state, and device details come from
 * LocalHardwareInfo. A remembered pair holds the previous and current step. That pair is updated
 * during composition whenever the step changes, and it decides whether the forward or backward
 * transition plays.
 */
package net.selnelix.shared

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import net.selnelix.libblip.OnboardingStepOrder
import net.selnelix.libblip.User
import net.selnelix.libblip.currentUser
import net.selnelix.libblip.event.Logout
import net.selnelix.libblip.event.OnboardingSkipCompanionDeviceSetup
import net.selnelix.libblip.event.OnboardingSkipEnableNotifications
import net.selnelix.libblip.event.OnboardingSkipShareInstructions
import net.selnelix.libblip.event.OnboardingSkipSplash
import net.selnelix.libblip.event.RegistrationRequested
import net.selnelix.libblip.event.SendRegistrationCodeRequested
import net.selnelix.libblip.event.SetUserAvatar
import net.selnelix.libblip.event.UpdateUser
import net.selnelix.libblip.frontend.Onboarding
import okio.ByteString

/**
 * Renders the current onboarding step and animates between steps.
 *
 * The host supplies a composable for each step. Moving to a step that is not earlier in
 * [OnboardingStepOrder] than the previous one plays [forwardTransition]; moving to an
 * earlier step plays [backwardTransition].
 */
@Composable
fun OnboardingStepper(
    splash: OnboardingStepComposable.Splash,
    emailEntry: OnboardingStepComposable.EmailEntry,
    codeEntry: OnboardingStepComposable.CodeEntry,
    profile: OnboardingStepComposable.Profile,
    companionDeviceSetup: OnboardingStepComposable.CompanionDeviceSetup,
    enableNotifications: OnboardingStepComposable.EnableNotifications,
    shareInstructions: OnboardingStepComposable.ShareInstructions,
    forwardTransition: ContentTransform = fadeIn() togetherWith fadeOut(),
    backwardTransition: ContentTransform = fadeIn() togetherWith fadeOut(),
) {
    val eventHandler = LocalCore.current.dispatch
    val appState = LocalCore.coreState
    val hardwareInfo = LocalHardwareInfo.current
    // Throws if there is no onboarding state or it has no current step, so this composable may
    // only be shown while onboarding is active.
    val currentStep = appState.onboarding?.thisStep ?: throw IllegalStateException()

    // Track the previous step so the transition direction can be chosen during composition.
    val steps = remember { mutableStateOf<Pair<Onboarding.Step?, Onboarding.Step>>(null to currentStep) }
    // Stops the first run of the keyed block below from shifting the pair, which already starts as
    // (null, currentStep); without it the first frame would hold (currentStep, currentStep).
    val firstComposition = remember { mutableStateOf(true) }

    // The block runs again only when currentStep changes by equality, so it shifts the pair once
    // per new step. For example, going from (null, A) with B arriving gives (A, B). A loading or
    // error change on the same kind also shifts it, giving (A, A') with equal kinds.
    remember(currentStep) {
        if (firstComposition.value) {
            firstComposition.value = false
        } else {
            steps.value = steps.value.second to currentStep
        }
    }
    // This is null until the first step change.
    val prevStep = steps.value.first

    // Equal indices count as forward, so a step that is re-emitted with the same kind plays
    // forwardTransition.
    val isForward = OnboardingStepOrder.indexOf(prevStep?.kind) <= OnboardingStepOrder.indexOf(currentStep.kind)

    // The target is the whole step, so loading and error changes update it, but content is keyed
    // by kind, so only a change of step kind swaps and animates the content.
    val transition = updateTransition(
        targetState = currentStep,
        label = "OnboardingStep",
    )
    // Touches are ignored while a step change is animating.
    transition.AnimatedContent(
        modifier = Modifier.disablePointerInput(transition.isRunning),
        transitionSpec = { if (isForward) forwardTransition else backwardTransition },
        contentKey = { it.kind },
    ) { step: Onboarding.Step ->
        when (step.kind) {
            // Skip events and the other events built here pass ByteString.EMPTY as their unknown
            // fields.
            Onboarding.Step.Kind.STEP_SPLASH -> splash.Composable { eventHandler(OnboardingSkipSplash(ByteString.EMPTY)) }
            Onboarding.Step.Kind.STEP_REGISTRATION_EMAIL -> {
                // The email is prefilled from the registration already started, or is empty if
                // none has started.
                emailEntry.Content(
                    email = appState.registrationStart?.email.orEmpty(),
                    loading = step.loading,
                    error = step.error,
                    onPress = { email ->
                        eventHandler(
                            SendRegistrationCodeRequested(
                                email = email,
                                deviceName = hardwareInfo.friendlyName.orEmpty(),
                                unknownFields = ByteString.EMPTY,
                            ),
                        )
                    },
                )
            }
            // Registration sends the entered code with this device's identifier, name and kind. A
            // missing identifier or name is sent as an empty string.
            Onboarding.Step.Kind.STEP_REGISTRATION_CODE -> {
                codeEntry.Content(
                    email = appState.registrationStart?.email.orEmpty(),
                    loading = step.loading,
                    error = step.error,
                    onPress = { code ->
                        eventHandler(
                            RegistrationRequested(
                                code = code,
                                deviceIdentifier = hardwareInfo.identifier.orEmpty(),
                                deviceName = hardwareInfo.friendlyName.orEmpty(),
                                deviceType = hardwareInfo.deviceKind,
                                unknownFields = ByteString.EMPTY,
                            ),
                        )
                    },
                    onOtpResend = {
                        eventHandler(Logout(ByteString.EMPTY))
                    },
                )
            }
            Onboarding.Step.Kind.STEP_PROFILE -> {
                // Falls back to a default User when no user is signed in, so the profile screen
                // can still render.
                val user = LocalCore.coreState.currentUser ?: User()
                profile.Content(
                    user = user,
                    onPickAvatar = { location -> eventHandler(SetUserAvatar(location.toString())) },
                    onProfileUpdate = { name -> eventHandler(UpdateUser(name)) },
                )
            }
            // This step and the two after it offer only a skip action, and each skip action
            // dispatches its own event.
            Onboarding.Step.Kind.STEP_COMPANION_DEVICE_SETUP -> {
                companionDeviceSetup.Composable { eventHandler(OnboardingSkipCompanionDeviceSetup(ByteString.EMPTY)) }
            }
            Onboarding.Step.Kind.STEP_ENABLE_NOTIFICATIONS -> {
                enableNotifications.Content {
                    eventHandler(OnboardingSkipEnableNotifications(ByteString.EMPTY))
                }
            }
            // Any step kind not listed in this when renders no content.
            Onboarding.Step.Kind.STEP_SHARE_INSTRUCTIONS -> shareInstructions.Content {
                eventHandler(OnboardingSkipShareInstructions(ByteString.EMPTY))
            }
            else -> {}
        }
    }
}
