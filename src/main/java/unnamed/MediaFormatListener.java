/*
 * A single-method callback that reports a format change with timing values and both format
 * objects.
 */
package unnamed;

import androidx.media3.common.Format;

import android.media.MediaFormat;

public interface MediaFormatListener {
    void onFormatChanged(long elapsedRealtimeMs, long deltaUs, Format format, MediaFormat mediaFormat);
}
