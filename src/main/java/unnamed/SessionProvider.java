/*
 * A Media3 DrmSessionManager that plays only content without DRM data. Formats that carry DRM data
 * are reported as unsupported and get a session that is already in an error state.
 */
package unnamed;

import android.os.Looper;

public final class SessionProvider implements androidx.media3.exoplayer.drm.DrmSessionManager {
    @Override
    public final int getCryptoType(androidx.media3.common.Format format) {
        // Returns 1 when the format has DRM init data and 0 when it does not.
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public final androidx.media3.exoplayer.drm.DrmSession acquireSession(androidx.media3.exoplayer.drm.DrmSessionEventListener.EventDispatcher listener, androidx.media3.common.Format format) {
        if (format.drmInitData == null) {
            // Content without DRM data needs no session, so null is returned.
            return null;
        }
        // Every DRM format gets the same error session, which holds an UnsupportedDrmException for
        // an unsupported scheme.
        return new androidx.media3.exoplayer.drm.ErrorStateDrmSession(new androidx.media3.exoplayer.drm.DrmSession.DrmSessionException(new androidx.media3.exoplayer.drm.UnsupportedDrmException(androidx.media3.exoplayer.drm.UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), 6001));
    }

    @Override
    public final void setPlayer(Looper looper, androidx.media3.exoplayer.analytics.PlayerId holder) {}
}
