/*
 * Plays one video from a uri inside a Compose box, with a thumbnail over it until the first frame
 * renders and a position scrubber along the bottom. GalleryVideoPlayer builds one ExoPlayer per
 * url and sets playWhenReady from videoEnabled and a pause flag that a tap toggles. It hands that
 * same player to an embedded PlayerView and to Scrubber. Scrubber reads the player position about
 * every 16 ms on the main looper, and a drag on its slider pauses the player and seeks on every
 * change. formatPosition turns milliseconds into minutes:seconds text for both ends of the
 * scrubber.
 */
package net.selnelix.android.ui.gallery

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.OptIn
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Slider
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import coil3.compose.AsyncImage
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.shared.platformTextColored
import net.selnelix.android.ui.util.bottomPadding
import kotlin.math.floor
import kotlin.math.max

@OptIn(UnstableApi::class)
@Composable
fun GalleryVideoPlayer(modifier: Modifier = Modifier, url: Uri, videoEnabled: Boolean = false) {
    val context = LocalContext.current
    // Remembered without a key, so a paused state carries over when the url changes.
    var paused by remember { mutableStateOf(false) }
    // Keyed on url, so each new video starts with its thumbnail fully visible again.
    var firstFrameRendered by remember(url) { mutableStateOf(false) }

    // A new player is built only when url changes. Its listener writes into the firstFrameRendered
    // state of this composition.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            val dataSourceFactory = DefaultDataSource.Factory(context)
            val videoSrc =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    MediaItem.fromUri(
                        url
                    )
                )
            this.setMediaSource(videoSrc)

            // Preparing starts loading the media, but playback waits until the LaunchedEffect
            // below sets playWhenReady.
            this.prepare()
            this.repeatMode = Player.REPEAT_MODE_OFF
            // Seeks snap to the nearest sync frame. Scrubber seeks are fast, but they can land a
            // little away from the dragged time.
            this.setSeekParameters(SeekParameters.CLOSEST_SYNC)

            this.addAnalyticsListener(object : AnalyticsListener {
                override fun onRenderedFirstFrame(
                    eventTime: AnalyticsListener.EventTime,
                    output: Any,
                    renderTimeMs: Long
                ) {
                    firstFrameRendered = true
                }

                override fun onPlaybackStateChanged(
                    eventTime: AnalyticsListener.EventTime,
                    state: Int
                ) {
                    // On reaching the end, the position jumps back to zero. playWhenReady is not
                    // touched here, so whether the video plays on from the start depends on its
                    // current value.
                    if (state == Player.STATE_ENDED) {
                        seekTo(0)
                    }
                }
            })
        }
    }

    // Reruns on any change to either key. Playback runs only when both allow it: for example,
    // videoEnabled true and paused true gives false.
    LaunchedEffect(videoEnabled, paused) {
        player.playWhenReady = videoEnabled && !paused
    }

    // The player is remembered per url, so a changed url gets a new player and the old one is
    // released, as is the last one when this composable leaves the composition.
    DisposableEffect(player) {
        onDispose {
            player.release()
        }
    }

    // The thumbnail fades out once the first video frame has been rendered
    val thumbnailAlpha by animateFloatAsState(if (firstFrameRendered) 0f else 1f, label = "")

    // The whole area is the tap target. Each tap flips paused, which the LaunchedEffect above
    // turns into playWhenReady.
    Box(
        modifier = modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(),
            onClick = {
                paused = !paused
            }
        ),
        contentAlignment = Alignment.Center
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    layoutParams =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    // The built-in controls are hidden because taps and Scrubber take their place.
                    this.useController = false
                    this.player = player
                }
            }
        )

        // Drawn after the PlayerView, so it sits on top of the video.
        Scrubber(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .bottomPadding()
                .padding(horizontal = 24.dp)
                .height(56.dp),
            player = player
        )

        // Drawn last, so it covers both the video and the scrubber until thumbnailAlpha falls to
        // zero. The background fills any area the image leaves uncovered.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(thumbnailAlpha)
                .background(
                    LocalAndroidColors.current.background,
                    shape = RectangleShape
                )
        ) {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.FillHeight,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@OptIn(UnstableApi::class)
@Composable
fun Scrubber(modifier: Modifier = Modifier, player: ExoPlayer) {
    // Player position in milliseconds, refreshed by the polling loop below.
    val playerPosition = remember { mutableStateOf(0f) }
    // Non-null only during a drag. While set, it takes precedence over the polled position, so the
    // thumb follows the finger.
    val sliderOverridePosition = remember { mutableStateOf<Float?>(null) }

    DisposableEffect(player) {
        val handler = Handler(Looper.getMainLooper())

        // Reposts itself every 16 ms, so the position keeps updating until the effect is disposed.
        val updatePosition = object : Runnable {
            override fun run() {
                playerPosition.value = player.currentPosition.toFloat()
                handler.postDelayed(this, 16)
            }
        }

        // The first read runs at once rather than after the first delay.
        updatePosition.run()

        onDispose {
            // Drops the pending post and ends the loop when the player changes or Scrubber leaves
            // the composition.
            handler.removeCallbacks(updatePosition)
        }
    }

    // Records whether playback should resume once the current drag ends.
    val draggingRestartPlayer = remember { mutableStateOf(false) }

    val position = sliderOverridePosition.value ?: playerPosition.value
    // Duration is negative while still unknown, so the max clamps it to zero. For example, 93500
    // stays 93500f, and an unknown duration gives 0f.
    val maxPosition = (0f..max(player.duration.toFloat(), 0f)).endInclusive

    val formattedPosition = formatPosition(position)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        platformTextColored(
            text = formattedPosition,
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                color = Color.White,
                fontSize = 16.sp
            )
        )

        Slider(
            value = position,
            onValueChange = {
                if (sliderOverridePosition.value == null) {
                    // Only the first change of a drag gets here, since the override is still null.
                    // It saves whether the player was playing and then pauses it.
                    draggingRestartPlayer.value = player.isPlaying
                    player.playWhenReady = false
                }

                sliderOverridePosition.value = it
                playerPosition.value = it
                player.seekTo(it.toLong())
            },
            onValueChangeFinished = {
                sliderOverridePosition.value = null

                if (draggingRestartPlayer.value) {
                    // Resumes only if the player was playing when the drag began.
                    player.playWhenReady = true
                }
            },
            valueRange = 0f..max(player.duration.toFloat(), 0f),
            modifier = Modifier.weight(1f),
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White.copy(alpha = 0.85f),
                inactiveTrackColor = Color.White.copy(alpha = 0.35f)
            )
        )

        platformTextColored(
            text = formatPosition(maxPosition),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                color = Color.White,
                fontSize = 16.sp
            )
        )
    }
}

/**
 * Takes milliseconds. For example, 125400 is 125.4 s, which gives minutes floor(2.09) = 2 and
 * seconds floor(5.4) = 5, so the result is "02:05".
 */
fun formatPosition(value: Float): String {
    val absSeconds = value / 1000
    val minutes = floor(absSeconds / 60)
    val seconds = floor(absSeconds % 60)

    // Each part is zero-padded to at least two digits. A minute count above 99 simply prints
    // wider.
    return String.format("%02.0f:%02.0f", minutes, seconds)
}
