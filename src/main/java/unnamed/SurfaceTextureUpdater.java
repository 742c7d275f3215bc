/*
 * Passes SurfaceTexture frame notifications to a Handler and, on that handler's thread, latches
 * the newest frame with updateTexImage. The EGL fields and texId are public, and no code in this
 * class assigns them; run does nothing while texture is null.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;

public final class SurfaceTextureUpdater implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    // EGL config attribute list
    public static final int[] EGL_CONFIG_ATTRIBS = {12352, 4, 12324, 8, 12323, 8, 12322, 8, 12321, 8, 12325, 0, 12327, 12344, 12339, 4,
            12344};
    public EGLDisplay display;
    public EGLContext context;
    public EGLSurface surface;
    public SurfaceTexture texture;
    public final Handler handler;
    public final int[] texId;

    public SurfaceTextureUpdater(Handler handler2) {
        this.handler = handler2;
        int[] iArr = new int[1];
        this.texId = iArr;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Posting this to the handler moves updateTexImage onto the handler's thread, whatever
        // thread delivered the frame callback.
        this.handler.post(this);
    }

    @Override
    public final void run() {
        SurfaceTexture surfaceTexture = this.texture;
        if (surfaceTexture != null) {
            // A RuntimeException from updateTexImage is caught and dropped, so it does not
            // propagate out of run.
            try {
                surfaceTexture.updateTexImage();
            } catch (RuntimeException e) {
            }
        }
    }
}
