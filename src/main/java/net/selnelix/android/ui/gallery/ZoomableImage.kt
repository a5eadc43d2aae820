/*
 * Shows a painter fitted into its layout and lets the user pinch-zoom, pan and fling it,
 * double-tap to switch the zoom level, and get single taps reported after a delay. Three
 * Animatables for scale and x/y offset are shared: the pointer-input loop snaps them during a
 * gesture and animates them afterwards, and the graphicsLayer reads them to scale and move the
 * drawn image. Each pass of the outer gesture loop reads events until no pointer is pressed or a
 * double tap is seen, then launches either a fling decay or a recentring zoom toggle. Single taps
 * set a state flag, which a LaunchedEffect turns into a delayed onSingleTap call unless a second
 * tap clears the flag first.
 */
package net.selnelix.android.ui.gallery

import android.view.ViewConfiguration
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.splineBasedDecay
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * maxScale caps pinch zoom, while the double-tap toggle always targets 3 or 1, whatever maxScale
 * is.
 */
@Composable
fun ZoomableImage(
    modifier: Modifier = Modifier,
    painter: Painter,
    maxScale: Float = DEFAULT_MAX_SCALE,
    zoomEnabled: Boolean = true,
    onSingleTap: () -> Unit = {},
) {

    val coroutineScope = rememberCoroutineScope()

    // Scale is kept between 1 and maxScale during gestures, and the offsets are in layout pixels
    // relative to the centred image.
    val animatedScale = remember { Animatable(1f) }
    val offsetX = remember { Animatable(0f) }
    val offsetY = remember { Animatable(0f) }

    // An unspecified intrinsic size is replaced by 1x1, so the fit-scale division below works on
    // real numbers.
    val contentSize = painter.intrinsicSize.let {
        if (it == Size.Unspecified) Size(1f, 1f)
        else it
    }.let {
        // Rounded to whole pixels, for example 1000.4 x 750.6 becomes 1000 x 751.
        android.util.Size(it.width.roundToInt(), it.height.roundToInt())
    }

    val singleTapPending = remember { mutableStateOf(false) }
    // A single tap is reported once no second tap followed within the double tap timeout
    LaunchedEffect(singleTapPending.value) {
        // Clearing the flag restarts this effect, which then returns here. If a double tap clears
        // the flag during the delay, the key change cancels the waiting coroutine, so onSingleTap
        // is not called for that tap.
        if(!singleTapPending.value) return@LaunchedEffect
        delay(ViewConfiguration.getDoubleTapTimeout().toLong())
        onSingleTap()
        singleTapPending.value = false
    }

    Image(
        painter = painter,
        contentDescription = null,
        modifier = modifier
            .pointerInput(key1 = contentSize, key2 = zoomEnabled) {
                // With zoom disabled no gesture handling is installed, so taps are not detected
                // and onSingleTap never fires either.
                if (!zoomEnabled) return@pointerInput

                // The fling decay is built from this pointer scope's density.
                val decay = splineBasedDecay<Float>(this)

                // Read once each time this block starts, and the block restarts only when
                // contentSize or zoomEnabled changes.
                val layoutSize: IntSize = this.size

                // Declared outside the gesture loop, so the first tap's time carries over into the
                // next gesture. It is reset to 0 after a double tap, so a third tap starts a new
                // pair.
                var lastClick = 0L

                coroutineScope {
                    while (true) {
                        val velocityTracker = VelocityTracker()
                        var panAccumulator = Offset.Zero
                        var zoomAccumulator = 0f

                        var isDoubleTap = false

                        // wasAnimating is captured on the first event of a gesture. A touch that
                        // lands while an offset is still flinging or recentring is then not
                        // counted as a tap.
                        var isFirstEvent = true
                        var wasAnimating = false

                        // Image size when fitted into the layout
                        val fittedSize = contentSize.let {
                            // Fit scale example: layout 1080x1920 and content 2000x1000 give
                            // min(0.54, 1.92) = 0.54, so the fitted size is 1080x540.
                            val scale = min(
                                layoutSize.width.toFloat() / it.width,
                                layoutSize.height.toFloat() / it.height,
                            )

                            android.util.Size(
                                (it.width * scale).roundToInt(),
                                (it.height * scale).roundToInt(),
                            )
                        }

                        awaitPointerEventScope {
                            while (true) {
                                val event: PointerEvent = awaitPointerEvent()
                                if (isFirstEvent) {
                                    isFirstEvent = false
                                    wasAnimating = offsetX.isRunning || offsetY.isRunning
                                }

                                val offset = event.calculatePan()
                                val zoomChange = event.calculateZoom()

                                // Absolute changes are summed, so back-and-forth motion still
                                // counts as movement.
                                zoomAccumulator += abs(1 - zoomChange)
                                panAccumulator += Offset(abs(offset.x), abs(offset.y))

                                // Example: a total pan of (60, 80) has distance exactly 100, which
                                // is not above 100, so the release can still count as a tap.
                                val moved = panAccumulator.getDistance() > 100f || zoomAccumulator > 0.05f

                                // A tap: every pointer lifted without panning or zooming
                                if (event.changes.all { it.changedToUp() }) {
                                    if (!wasAnimating && !moved) {
                                        // The second lift must come within the double tap timeout
                                        // of the first. Since lastClick starts at 0, a first tap
                                        // never matches.
                                        if (lastClick > System.currentTimeMillis() - viewConfiguration.doubleTapTimeoutMillis) {
                                            lastClick = 0
                                            isDoubleTap = true
                                        } else {
                                            lastClick = System.currentTimeMillis()
                                            singleTapPending.value = true
                                        }
                                    }
                                }
                                // A double tap ends the event loop before this event's pan or zoom
                                // is applied.
                                if (isDoubleTap) {
                                    singleTapPending.value = false
                                    event.changes.forEach { it.consume() }
                                    break
                                }

                                val newScale = (animatedScale.value * zoomChange).coerceIn(
                                    1f,
                                    maxScale,
                                )

                                val scaledContentSize = IntSize(
                                    (fittedSize.width * newScale).roundToInt(),
                                    (fittedSize.height * newScale).roundToInt(),
                                )

                                // Content narrower than the layout is locked at offset 0.
                                // Otherwise the allowed range is half the overflow on each side: a
                                // layout width of 1080 and a scaled width of 3240 give (1080 -
                                // 3240) * 0.5 = -1080, so x may range from -1080 to 1080.
                                val xBounds = if (scaledContentSize.width < layoutSize.width) {
                                    0 to 0
                                } else {
                                    ((layoutSize.width - scaledContentSize.width) * 0.5f).roundToInt()
                                        .let { it to -it }
                                }
                                val yBounds = if (scaledContentSize.height < layoutSize.height) {
                                    0 to 0
                                } else {
                                    ((layoutSize.height - scaledContentSize.height) * 0.5f).roundToInt()
                                        .let { it to -it }
                                }

                                offsetX.updateBounds(
                                    lowerBound = xBounds.first.toFloat(),
                                    upperBound = xBounds.second.toFloat(),
                                )

                                offsetY.updateBounds(
                                    lowerBound = yBounds.first.toFloat(),
                                    upperBound = yBounds.second.toFloat(),
                                )

                                // snapTo clamps each offset to the bounds set just above, so
                                // panning cannot push the image past its edges.
                                coroutineScope.launch {
                                    offsetX.snapTo(offsetX.value + offset.x)
                                    offsetY.snapTo(offsetY.value + offset.y)
                                    animatedScale.snapTo(newScale)
                                }

                                // Keep the gesture while the image can still move horizontally
                                if (offsetX.value > offsetX.lowerBound!! && offsetX.value < offsetX.upperBound!!) {
                                    event.changes.forEach { it.consume() }
                                }

                                // The loop ends once every pointer is up, so the release event
                                // adds no velocity sample.
                                if (event.changes.none { it.pressed }) break

                                // The tracker records the image offset, not the finger position,
                                // so the fling velocity is measured in offset units.
                                velocityTracker.addPosition(
                                    timeMillis = event.changes[0].uptimeMillis,
                                    position = Offset(offsetX.value, offsetY.value),
                                )
                            }
                        }

                        // The decay runs within the bounds set during the gesture and stops at an
                        // edge.
                        if (!isDoubleTap) {
                            val velocity = velocityTracker.calculateVelocity()
                            launch { offsetX.animateDecay(velocity.x, decay) }
                            launch { offsetY.animateDecay(velocity.y, decay) }
                        } else {
                            // A double tap recentres the image and toggles the zoom.
                            launch {
                                offsetX.animateTo(0f)
                            }
                            launch {
                                offsetY.animateTo(0f)
                            }
                            launch {
                                animatedScale.animateTo(
                                    when {
                                        // targetValue is used, so a second double tap during a
                                        // running zoom animation toggles from where the animation
                                        // is heading. For example, a target of 1.5 zooms to 3, and
                                        // a target of 3 returns to 1.
                                        animatedScale.targetValue < 2f -> 3f
                                        else -> 1f
                                    },
                                )
                            }
                        }
                    }
                }
            }
            .clipToBounds()
            .graphicsLayer {
                // The layer scales around its centre by default, which matches the symmetric
                // offset bounds computed above.
                scaleX = animatedScale.value
                scaleY = animatedScale.value

                translationX = offsetX.value
                translationY = offsetY.value
            },
        alignment = Alignment.Center,
        contentScale = ContentScale.Fit,
    )
}

/**
 * The default upper limit for pinch zoom, as a multiple of the fitted size.
 */
const val DEFAULT_MAX_SCALE = 8f
