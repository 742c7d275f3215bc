package unnamed;

import android.media.MediaFormat;

/**
 * Forwards each format change to two listeners.
 */
public final class TeeFormatListener implements MediaFormatListener {
    public final FormatListener primary;
    public final MediaFormatListener secondary;

    public TeeFormatListener(FormatListener formatListener, MediaFormatListener mediaFormatListener) {
        this.primary = formatListener;
        this.secondary = mediaFormatListener;
    }

    @Override // unnamed.MediaFormatListener
    public final void onFormatChanged(long completedFrames, long completedSamples, e02 format, MediaFormat mediaFormat) {
        // secondary is called before primary. If secondary throws, primary is never notified.
        this.secondary.onFormatChanged(completedFrames, completedSamples, format, mediaFormat);
        this.primary.onFormatChanged(completedFrames, completedSamples, format, mediaFormat);
    }
}
