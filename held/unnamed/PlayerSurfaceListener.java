/*
 * Forwards both TextureView and SurfaceHolder lifecycle callbacks to one PlaybackSession. When a
 * surface appears, it is set as the player's video surface and its size is reported. Size changes
 * are passed through as they come. When a surface goes away, the video surface is cleared and the
 * size is reported as 0 by 0. For SurfaceHolder callbacks, the surface is set or cleared only
 * while the player's surfaceHolderAttached flag is true.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

public final class PlayerSurfaceListener implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    public final PlaybackSession player;

    public PlayerSurfaceListener(final PlaybackSession player) {
        this.player = player;
    }

    @Override
    public final void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        // A new Surface wraps the texture. It is stored in ownedSurface so the player keeps a
        // handle on it, whereas the holder path only passes the holder's own surface.
        final Surface s = new Surface(surfaceTexture);
        this.player.setVideoSurface(s);
        this.player.ownedSurface = s;
        this.player.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width, final int height) {
        this.player.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(final SurfaceTexture texture) {
        this.player.setVideoSurface(null);
        this.player.onSurfaceSizeChanged(0, 0);
        // Returning true tells TextureView the SurfaceTexture may be released once this callback
        // returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // The surface is attached only while the player's surfaceHolderAttached flag is set;
        // otherwise the callback does nothing.
        if (this.player.surfaceHolderAttached) {
            this.player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        this.player.onSurfaceSizeChanged(width, height);
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        if (this.player.surfaceHolderAttached) {
            this.player.setVideoSurface(null);
        }
        // The size is reset to 0 by 0 even when the flag is off.
        this.player.onSurfaceSizeChanged(0, 0);
    }
}
