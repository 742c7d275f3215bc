package unnamed;

import android.media.MediaFormat;

public interface MediaFormatListener {
    /**
     * Receives an elapsed-realtime time in milliseconds and a delta in microseconds.
     */
    void onFormatChanged(long elapsedRealtimeMs, long deltaUs, e02 format, MediaFormat mediaFormat);
}
