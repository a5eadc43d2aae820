/*
 * Tears down a SphericalGLSurfaceView's current Surface and SurfaceTexture. When a surface exists,
 * each registered listener's y() is called while it is still unreleased; then the texture and
 * surface are released and both view fields are cleared.
 */
package video.release;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurfaceReleaseTask implements Runnable {
    public final SphericalGLSurfaceView view;

    public SurfaceReleaseTask(SphericalGLSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        SphericalGLSurfaceView glView = this.view;
        Surface oldSurface = glView.A;
        if (oldSurface != null) {
            // CopyOnWriteArrayList iterates over a snapshot, so listeners added or removed during
            // these calls do not disturb the loop.
            Iterator it = ((CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>) glView.t).iterator();
            while (it.hasNext()) {
                ((SphericalGLSurfaceView.VideoSurfaceListener) it.next()).y();
            }
        }
        SurfaceTexture oldSurfaceTexture = glView.z;
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        // The texture is released before the surface, and clearing both fields afterwards means a
        // second run finds nothing and does no work.
        if (oldSurface != null) {
            oldSurface.release();
        }
        glView.z = null;
        glView.A = null;
    }
}
