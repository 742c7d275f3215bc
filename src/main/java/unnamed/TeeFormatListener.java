/*
 * Forwards each format change to two MediaFormatListener instances with the same arguments.
 */
package unnamed;

import androidx.media3.common.Format;

import android.media.MediaFormat;

public final class TeeFormatListener implements MediaFormatListener {
    public final MediaFormatListener primary;
    public final MediaFormatListener secondary;

    public TeeFormatListener(MediaFormatListener formatListener, MediaFormatListener mediaFormatListener) {
        this.primary = formatListener;
        this.secondary = mediaFormatListener;
    }

    @Override // unnamed.MediaFormatListener
    public final void onFormatChanged(long completedFrames, long completedSamples, Format format, MediaFormat mediaFormat) {
        // The secondary listener runs first; if it throws, the primary listener is never notified.
        this.secondary.onFormatChanged(completedFrames, completedSamples, format, mediaFormat);
        this.primary.onFormatChanged(completedFrames, completedSamples, format, mediaFormat);
    }
}
