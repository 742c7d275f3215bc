package unnamed;

import android.os.Looper;

public final class SessionProvider implements SessionFactory {
    @Override
    public final int getCryptoType(Format format) {
        // 1 only when the format carries DRM init data; clear content reports 0.
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public final DownloadTask acquireSession(DownloadListener listener, Format format) {
        if (format.drmInitData == null) {
            return null;
        }
        // Any DRM-protected format gets a failed session with error code 6001.
        return new FailedSession(new SessionError(new UnsupportedSchemeError(), 6001));
    }

    @Override
    public final void setPlayer(Looper looper, MediaSessionHolder holder) {}
}
