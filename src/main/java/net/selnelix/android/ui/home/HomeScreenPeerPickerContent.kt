package net.selnelix.android.ui.home

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShapeKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import net.selnelix.android.ui.androidtheme.AndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.components.Subheading
import net.selnelix.android.ui.navigation.Screens
import net.selnelix.android.ui.util.UmbrellaContentPickerType
import net.selnelix.android.ui.util.bottomInnerShadow
import net.selnelix.android.ui.util.rememberUmbrellaContentPickerLauncher
import net.selnelix.libblip.PeerPickerViewModel
import unnamed.BytecodeHelpers

/**
 * Body of the home screen's peer tray: a padded column holding a "Send directly" heading, a small
 * spacer and the peer tray. The tray's menu action sets the shared state to true.
 */
internal class HomeScreenPeerPickerContent(
    private val model: PeerPickerViewModel,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val function: (UmbrellaContentPickerType) -> Unit,
    private val state: MutableState<Boolean>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    /**
     * When the change flags report unchanged inputs and the composer allows skipping, the whole
     * body is skipped and nothing is emitted.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Skip when the inputs are unchanged and recomposition may be skipped
        if ((changed and 0xb) == 2 && (composer as ComposerImpl).B()) {
            (composer as ComposerImpl).Q()
        } else {
            val modifier = Modifier.Companion
            val impl = composer as ComposerImpl
            val background = BackgroundKt.b(
                modifier,
                (impl.l(LocalAndroidColors) as AndroidColors).trayBackground,
                RectangleShapeKt.a
            )
            // Faint shadow along the bottom edge of the tray
            val shadowColor = Color.b(Color.c, 0.015f)
            val shadowed = background.bottomInnerShadow(shadowColor, Dp(30f))
            val padding = 16f
            // Padding is 16 on the start, end and bottom edges but only 10 on top, so the heading
            // sits closer to the tray's upper edge.
            val columnModifier = PaddingKt.g(shadowed, padding, 10f, padding, padding)

            // Column layout node
            val measurePolicy = ColumnKt.a(Arrangement.d, Alignment.Companion.n, impl, 0)
            val compositeKeyHash = impl.Q
            val localMap = impl.n()
            val materialized = ComposedModifierKt.c(impl, columnModifier)
            val factory = ComposeUiNode.Companion.b
            // Layout nodes can only be emitted into a UI applier. Any other applier ends in an
            // exception before the node is started.
            if (impl.b !is Applier<*>) {
                ComposablesKt.a()
                throw NullPointerException()
            }
            impl.b0()
            // On first composition a new node is created from the factory. On later passes the
            // existing node is reused.
            if (impl.P) {
                impl.m(factory)
            } else {
                impl.k0()
            }
            Updater.a(impl, measurePolicy, ComposeUiNode.Companion.e)
            Updater.a(impl, localMap, ComposeUiNode.Companion.d)
            val setCompositeKeyHash = ComposeUiNode.Companion.f
            // The key hash is written only on insert or when the stored value differs, so
            // unchanged nodes are not rewritten.
            if (impl.P || impl.L() != compositeKeyHash) {
                BytecodeHelpers.updateCompositeKeyHash(compositeKeyHash, impl, compositeKeyHash, setCompositeKeyHash)
            }
            Updater.a(impl, materialized, ComposeUiNode.Companion.c)

            Subheading(
                PaddingKt.d(modifier, 8f),
                "Send directly",
                (impl.l(LocalAndroidColors) as AndroidColors).subheadingText,
                impl,
                0x00000036,
                0
            )
            SpacerKt.a(SizeKt.e(modifier, 4f), impl)
            val contentPicker = rememberUmbrellaContentPickerLauncher(impl)
            val onNavigate = PeerNavigateLambda(navController)
            val onSelected = PeerSelectedLambda(scope, contentPicker, function)
            // The help action always navigates to the "send to your devices" help route.
            val onHelp = {
                NavController.m(navController, Screens.Help.SendToYourDevices.route)
            }
            // The open-menu callback is created once and then stored, so PeerTray receives the
            // same instance on every recomposition.
            impl.Y(1818531778)
            var openMenu = impl.L()
            if (openMenu === Composer.Companion.b) {
                openMenu = object : Lambda<Unit>(0), () -> Unit {
                    override fun invoke(  ) {
                         state.value = true
                    }                }
                impl.h0(openMenu)
            }
            impl.s(false)
            PeerTray(
                null,
                model,
                onNavigate,
                onSelected,
                onHelp,
                openMenu as () -> Unit,
                impl,
                196672,
                1
            )
            impl.s(true)
        }
    }

}
