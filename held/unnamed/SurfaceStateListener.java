/*
 * Bridges SurfaceHolder callbacks to a VideoSurfaceOwner, keeping the owner's surface and reported
 * size in step with the holder's lifecycle. Each callback acts only when the holder is the one the
 * owner currently tracks, so events from any other holder are ignored. Creation stores the surface
 * and reports its frame size, and size changes are reported only once the owner is ready.
 * Destruction clears the surface and reports a size of 0 by 0. The TextureView callbacks do
 * nothing.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.TextureView;

public final class SurfaceStateListener implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public final VideoSurfaceOwner owner;

    public SurfaceStateListener(VideoSurfaceOwner owner) {
        this.owner = owner;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override // android.view.TextureView.SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        VideoSurfaceOwner surfaceOwner = this.owner;
        if (surfaceOwner.surfaceHolder == surfaceHolder && surfaceOwner.isReady()) {
            // When the owner's version is at least 8, it also posts a CallbackDispatcher2 carrying
            // the new width and height, ahead of the direct size report.
            if (surfaceOwner.getVersion() >= 8) {
                surfaceOwner.post(new CallbackDispatcher2((byte) 2, i2, i3, this));
            }
            surfaceOwner.onSurfaceSizeChanged(i2, i3);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        VideoSurfaceOwner surfaceOwner = this.owner;
        if (surfaceOwner.surfaceHolder != surfaceHolder) {
            return;
        }
        surfaceOwner.surface = surfaceHolder.getSurface();
        // The frame rectangle supplies the initial width and height, which are given to both
        // setSurface and the size report.
        Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
        surfaceOwner.setSurface(surfaceOwner.surface, surfaceFrame.width(), surfaceFrame.height());
        surfaceOwner.onSurfaceSizeChanged(surfaceFrame.width(), surfaceFrame.height());
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        VideoSurfaceOwner surfaceOwner = this.owner;
        if (surfaceOwner.surfaceHolder != surfaceHolder) {
            return;
        }
        surfaceOwner.surface = null;
        surfaceOwner.setSurface(null, 0, 0);
        surfaceOwner.onSurfaceSizeChanged(0, 0);
    }
}
