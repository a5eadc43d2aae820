/*
 * Static helpers that create a platform PlaybackMetrics.Builder and set its fields; callers get
 * one from createBuilder, then pass it to the apply methods, which change that builder in place.
 */
package media.playback;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsBuilders {

    public static PlaybackMetrics.Builder createBuilder() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackMetrics.Builder applyPlayerVersion(PlaybackMetrics.Builder builder) {
        // Sets a fixed version string and returns the same builder, so this call alone can be
        // chained.
        return builder.setPlayerVersion("1.3.1");
    }

    public static void applyStreamType(PlaybackMetrics.Builder builder, int media3StreamType) {
        builder.setStreamType(media3StreamType);
    }

    public static void applyMediaDuration(PlaybackMetrics.Builder builder, long durationMillis) {
        builder.setMediaDurationMillis(durationMillis);
    }

    public static void applyPlaybackType(PlaybackMetrics.Builder builder, int playbackType) {
        builder.setPlaybackType(playbackType);
    }

}
