package net.selnelix.android.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.AndroidMenu_androidKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import kotlin.jvm.internal.Lambda
import net.selnelix.android.ui.util.UmbrellaContentPickerType

/**
 * Content of the send menu. Its expansion follows the shared state, and each item passes its
 * picker type to the callback.
 */
internal class PermissionMenuContent(
    private val state: MutableState<Boolean>,
    private val function: (UmbrellaContentPickerType) -> Unit
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // When the change flags report unchanged inputs and the composer allows skipping, the menu
        // is not recomposed.
        if ((changed and 0xb) == 2 && (composer as ComposerImpl).B()) {
            (composer as ComposerImpl).Q()
        } else {
            val expanded = state.value
            val impl = composer as ComposerImpl
            // The dismiss handler is created once and then stored. Dismissing only sets the state
            // to false and never calls the picker callback.
            impl.Y(1818534883)
            var dismiss = impl.L()
            if (dismiss === Composer.Companion.b) {
                dismiss = { state.value = false }
                impl.h0(dismiss)
            }
            impl.s(false)
            // The menu shows only while the shared state is true. A dismiss request runs the
            // stored handler, which collapses it.
            AndroidMenu_androidKt.a(
                expanded,
                dismiss as () -> Unit,
                null,
                0L,
                null,
                null,
                ComposableLambdaKt.b(
                    impl,
                    260820378,
                    { _: ColumnScope, itemComposer: Composer, itemChanged: Int ->
                        if ((itemChanged and 0x51) == 16 && (itemComposer as ComposerImpl).B()) {
                            (itemComposer as ComposerImpl).Q()
                        } else {
                            val itemImpl = itemComposer as ComposerImpl
                            // Each item's click handler is remembered and rebuilt when the callback changes
                            itemImpl.Y(-2084792807)
                            // Handlers are rebuilt whenever the callback instance changes, so no
                            // item keeps calling an old callback. The photos, files and camera
                            // items clear the state before they forward their type.
                            val photosChanged = itemImpl.i(function)
                            var onPhotos = itemImpl.L()
                            if (photosChanged || onPhotos === Composer.Companion.b) {
                                onPhotos = {
                                    state.value = false
                                    function(UmbrellaContentPickerType.PhotosAndVideos)
                                }
                                itemImpl.h0(onPhotos)
                            }
                            itemImpl.s(false)
                            AndroidMenu_androidKt.b(
                                onPhotos as () -> Unit,
                                null,
                                false,
                                null,
                                null,
                                `ComposableSingletons$HomeScreenKt`.sendPhotosItemLambda,
                                itemImpl,
                                196608,
                                30
                            )
                            // The files item follows the photos pattern: it collapses the menu,
                            // then forwards the Files type.
                            itemImpl.Y(-2084792336)
                            val filesChanged = itemImpl.i(function)
                            var onFiles = itemImpl.L()
                            if (filesChanged || onFiles === Composer.Companion.b) {
                                onFiles = {
                                    state.value = false
                                    function(UmbrellaContentPickerType.Files)
                                }
                                itemImpl.h0(onFiles)
                            }
                            itemImpl.s(false)
                            AndroidMenu_androidKt.b(
                                onFiles as () -> Unit,
                                null,
                                false,
                                null,
                                null,
                                `ComposableSingletons$HomeScreenKt`.sendFilesItemLambda,
                                itemImpl,
                                196608,
                                30
                            )
                            // The camera item collapses the menu, then forwards the Camera type.
                            itemImpl.Y(-2084791876)
                            val cameraChanged = itemImpl.i(function)
                            var onCamera = itemImpl.L()
                            if (cameraChanged || onCamera === Composer.Companion.b) {
                                onCamera = {
                                    state.value = false
                                    function(UmbrellaContentPickerType.Camera)
                                }
                                itemImpl.h0(onCamera)
                            }
                            itemImpl.s(false)
                            AndroidMenu_androidKt.b(
                                onCamera as () -> Unit,
                                null,
                                false,
                                null,
                                null,
                                `ComposableSingletons$HomeScreenKt`.capturePhotoItemLambda,
                                itemImpl,
                                196608,
                                30
                            )
                            // The audio item forwards the Audio type and leaves the state
                            // unchanged.
                            itemImpl.Y(-2084791412)
                            val audioChanged = itemImpl.i(function)
                            var onAudio = itemImpl.L()
                            if (audioChanged || onAudio === Composer.Companion.b) {
                                onAudio = {
                                    function(UmbrellaContentPickerType.Audio)
                                }
                                itemImpl.h0(onAudio)
                            }
                            itemImpl.s(false)
                            AndroidMenu_androidKt.b(
                                onAudio as () -> Unit,
                                null,
                                false,
                                null,
                                null,
                                `ComposableSingletons$HomeScreenKt`.sendAudioItemLambda,
                                itemImpl,
                                196608,
                                30
                            )
                        }
                    }
                ),
                impl,
                1572912,
                0x0000003C
            )
        }
    }

}
