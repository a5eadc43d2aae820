/*
 * Function that passes each Track through unchanged while holding a FragmentedMp4Extractor
 * reference.
 */
package media.mp4;

import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Track;

import com.google.common.base.Function;

public final class TrackMapper implements Function {
    public final FragmentedMp4Extractor extractor;

    public TrackMapper(FragmentedMp4Extractor fragmentedMp4Extractor) {
        this.extractor = fragmentedMp4Extractor;
    }

    @Override
    public final Object apply(Object obj) {
        Track track = (Track) obj;
        extractor.getClass();
        return track;
    }
}
