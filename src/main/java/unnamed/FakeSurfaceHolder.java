/*
 * A SurfaceHolder around an existing Surface that tracks a frame rectangle and at most one
 * callback. setFixedSize updates the frame and notifies that callback. Canvas locking is
 * unsupported, and the other setters do nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public final class FakeSurfaceHolder implements SurfaceHolder {
    public final Surface surface;
    /**
     * Stays at 0,0,0,0 when the one-argument constructor is used, until setFixedSize is called.
     */
    public final Rect frame = new Rect();
    /**
     * Only one callback is kept; addCallback replaces any earlier one rather than adding to a
     * list.
     */
    public Callback callback;

    public FakeSurfaceHolder(Surface surface, int w, int h) {
        this.surface = surface;
        this.frame.set(0, 0, w, h);
    }

    public FakeSurfaceHolder(Surface surface) {
        this.surface = surface;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        return frame;
    }

    @Override
    public void addCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void removeCallback(Callback callback) {
        // Clears the callback only if it is the same instance, so removing a different callback
        // leaves the current one in place.
        if (this.callback == callback) this.callback = null;
    }

    @Override
    public void setFixedSize(int width, int height) {
        frame.set(0, 0, width, height);
        if (callback != null) {
            // Always reports RGBA_8888, because setFormat is ignored.
            callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
        }
    }

    @Override
    public boolean isCreating() {
        // Always false; nothing here ever models a surface being created.
        return false;
    }

    @Override
    public Canvas lockCanvas() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // no-op
    }

    @Override
    public void setKeepScreenOn(boolean on) {
        // no-op
    }

    @Override
    public void setFormat(int format) {
        // no-op
    }

    @Override
    public void setType(int type) {
        // no-op
    }

    @Override
    public void setSizeFromLayout() {
        // no-op
    }
}
