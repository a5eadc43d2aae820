/*
 * Packs many unrelated callback interfaces into one class, where the final mode field, chosen at
 * construction, decides which branch each method takes. The same number means different things in
 * different methods: mode 3, for instance, yields the UI executor in create but the bounce curve
 * in transform. Callers pick a mode and then use the object through the interface that mode
 * serves. Any mode a method does not list falls to that method's default branch.
 */
package media.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.compose.animation.core.CubicBezierEasing;
import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.EasingFunctionsKt;
import androidx.compose.animation.core.EasingKt;
import androidx.exifinterface.media.ExifInterface;
import androidx.media3.common.FlagSet;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;

import coil3.EventListener;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ScheduledExecutorService;

public final class MultiFunctionAdapter implements Easing, Function, ComponentFactory, ListenerSet.IterationFinishedEvent, Consumer, DrmSessionManager.DrmSessionReference, BitmapFactoryImageDecoder.BitmapDecoder, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Id3Decoder.FramePredicate, EventListener.Factory, LibraryVersionComponent.VersionExtractor, Continuation, Transformer, ListenerSet.Event {
    /**
     * Set once per instance and read by apply, invoke, create, transform, then and getConstructor.
     */
    public final int mode;

    /**
     * The event arguments are ignored; this constructor only fixes mode 0, and the next one fixes
     * mode 1.
     */
    public MultiFunctionAdapter(AnalyticsListener.EventTime eventTime, long wallTimeMs, int droppedFrames) {
        mode = 0;
    }

    public MultiFunctionAdapter(AnalyticsListener.EventTime eventTime, int eventFlagIndex, long id) {
        mode = 1;
    }

    public MultiFunctionAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public void release() {
    }

    /**
     * Mode 0 returns the Track itself; every other mode reads the cue's long field b and returns
     * it boxed as a Long.
     */
    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0: {
                Track track = (Track) obj;
                int value = Mp4Extractor.A;
                return track;
            }
            default: {
                CuesWithTiming cues = (CuesWithTiming) obj;
                Ordering ordering = CuesWithTimingSubtitle.v;
                // -9223372036854775807 is Long.MIN_VALUE + 1. For example, b = 2500000 comes back
                // as 2500000, while that sentinel comes back as 0.
                long timeUs = cues.b;
                // An unset time counts as zero
                return timeUs == -9223372036854775807L ? 0L : timeUs;
            }
        }
    }

    /**
     * Casts to DrmSessionEventListener.EventDispatcher and calls its b(); any other argument type
     * throws ClassCastException.
     */
    @Override
    public void accept(Object obj) {
        ((DrmSessionEventListener.EventDispatcher) obj).b();
    }

    /**
     * Both branches only cast the listener, so the call fails only on a non-AnalyticsListener
     * (ClassCastException) or on null (NullPointerException from getClass).
     */
    @Override
    public void invoke(Object listener) {
        switch (this.mode) {
            case 0:
                ((AnalyticsListener) listener).getClass();
                break;
            default:
                ((AnalyticsListener) listener).getClass();
                break;
        }
    }

    /**
     * Firebase component factory. The container is passed on only by modes 4 to 6 and the default
     * branch, while modes 0 to 2 read static Lazy holders in ExecutorsRegistrar.
     */
    @Override
    public Object create(ComponentContainer container) {
        switch (this.mode) {
            case 0:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 1:
                // Mode 1 reads holder c and mode 2 reads holder b, so the mode order does not
                // follow the field letters.
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            // Returns the shared UiExecutor singleton.
            case 3: {
                Lazy executorLazy = ExecutorsRegistrar.a;
                return UiExecutor.INSTANCE;
            }
            case 4:
                return TransportRegistrar.a(container);
            case 5:
                return FirebaseInstallationsRegistrar.a(container);
            case 6:
                return FirebaseMessagingRegistrar.a(container);
            // Mode 7 and any unlisted value, including negatives, end here.
            default:
                return DefaultUserAgentPublisher.a(container);
        }
    }

    /**
     * Mode 3 gives a piecewise bounce easing; every other mode returns the input unchanged.
     */
    @Override
    public float transform(float input) {
        switch (this.mode) {
            case 3: {
                CubicBezierEasing easing = EasingFunctionsKt.a;
                // Bounce-out curve built from four parabolic segments
                float result;
                // Inputs are not clamped: -0.1 takes this branch and gives 7.5625 * 0.01 =
                // 0.075625.
                if (input < 0.36363637F) {
                    result = 7.5625F * input * input;
                } else {
                    float curve;
                    float offset;
                    // Each later segment is a parabola raised by its offset. For example, input
                    // 0.5 gives shifted ≈ -0.04545, curve ≈ 0.015625 and result ≈ 0.765625.
                    if (input < 0.72727275F) {
                        float shifted = input - 0.54545456F;
                        curve = 7.5625F * shifted * shifted;
                        offset = 0.75F;
                    } else if (input < 0.90909094F) {
                        float shifted = input - 0.8181818F;
                        curve = 7.5625F * shifted * shifted;
                        offset = 0.9375F;
                    } else {
                        float shifted = input - 0.95454544F;
                        curve = 7.5625F * shifted * shifted;
                        offset = 0.984375F;
                    }
                    // At input 1 the last segment gives 0.015625 + 0.984375 = 1.0, so the curve
                    // ends exactly at 1.
                    result = curve + offset;
                }
                return result;
            }
            default: {
                CubicBezierEasing easing = EasingKt.a;
                return input;
            }
        }
    }

    /**
     * Only casts the listener; the FlagSet is ignored.
     */
    @Override
    public void invoke(Object obj, FlagSet flagSet) {
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
    }

    /**
     * Never inspects the task: mode 27 yields the boxed Integer 403, and every other mode yields
     * -1.
     */
    @Override
    public Object then(Task task) {
        switch (this.mode) {
            case 27: {
                Object lock = FcmBroadcastProcessor.c;
                return 403;
            }
            default: {
                Object lock = FcmBroadcastProcessor.c;
                return -1;
            }
        }
    }

    /**
     * Decodes the first length bytes of data into a Bitmap, then rotates it according to the EXIF
     * value read from those same bytes; length must not exceed data.length.
     */
    public Bitmap h(int length, byte[] data) throws ImageDecoderException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        // A null result means BitmapFactory could not parse the bytes. Decoding runs before EXIF
        // parsing, so unreadable data fails with this message rather than with an EXIF error.
        if (bitmap == null) {
            throw new ImageDecoderException("Could not decode image data with BitmapFactory. (data.length = " + data.length + ", input length = " + length + ")");
        }

        Bitmap rotated;
        int rotation = 0;
        ExifInterface exif;
        // Reads EXIF from a second stream over the same byte range. Any IOException is rethrown
        // wrapped in ImageDecoderException, and try-with-resources closes the stream either way.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, length)) {
            exif = new ExifInterface(inputStream);
        } catch (IOException e) {
            throw new ImageDecoderException(e);
        }

        // Map the EXIF orientation to a clockwise rotation in degrees
        switch (exif.c()) {
            // Values outside 3 to 8, such as 1 or 2, leave rotation at 0.
            case 3:
            case 4:
                rotation = 180;
                break;
            case 5:
            case 8:
                rotation = 270;
                break;
            case 6:
            case 7:
                rotation = 90;
                break;
        }

        // Only rotation is applied, with no mirroring; for 90 or 270 degrees the output swaps its
        // dimensions, so a 400x300 bitmap becomes 300x400.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // filter=false copies pixels without smoothing; when rotation is 0, the decoded bitmap
            // itself is returned.
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } else {
            rotated = bitmap;
        }
        return rotated;
    }

    /**
     * Loads optional extractor classes by reflection, so a missing library surfaces as an
     * exception from this call rather than when this class loads.
     */
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (this.mode) {
            case 17: {
                int[] order = DefaultExtractorsFactory.x;
                // Boolean.TRUE.equals also treats a null result from isAvailable as false; when
                // the result is true, this returns the constructor taking one int.
                if (Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null))) {
                    return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
                }
                // Null means the FLAC library reported itself unavailable.
                return null;
            }
            default: {
                int[] order = DefaultExtractorsFactory.x;
                // Any mode other than 17 returns MidiExtractor's no-argument constructor, throwing
                // ClassNotFoundException if that class is absent.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor(new Class[0]);
            }
        }
    }
}
