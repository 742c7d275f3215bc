package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.IOException;

/** The playback part's codec-adapter factory (split out of ChatNotifier, where it stood merged). */
public final class DefaultCodecAdapterFactory implements RendererFactory {
    public final Context context;

    public DefaultCodecAdapterFactory(Context context) {
        this.context = context;
    }

    @Override
    public CodecAdapter createAdapter(PlayerController playerController) throws IOException {
        boolean z = true;
        // The asynchronous adapter is used on API 31 and above. Below that it is used only on
        // devices reporting the TV-screen feature; a null context gives the default adapter.
        if (Build.VERSION.SDK_INT >= 31) {
            z = false;
        } else {
            Context context = this.context;
            if (context != null && context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                z = false;
            }
        }
        if (z) {
            return new MediaCodecSupport(0).createAdapter(playerController);
        }
        TrackFormat format = (TrackFormat) playerController.downloadsDir;
        int trackType = MimeTypeUtil.getTrackType(format.sampleMimeType);
        String trackTypeName = Tags.trackTypeName(trackType);
        DebugLog.debug("DMCodecAdapterFactory", "Creating an asynchronous MediaCodec adapter for track type ".concat(trackTypeName));
        AsyncAdapterFactory asyncAdapterFactory = new AsyncAdapterFactory(new ThreadConfig((byte) 0, trackType), new ThreadConfig((byte) 1, trackType));
        asyncAdapterFactory.asyncEnabled = true;
        return asyncAdapterFactory.createAdapter(playerController);
    }
}
