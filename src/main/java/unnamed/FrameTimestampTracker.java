/*
 * Writes one sample's metadata per frame to a TrackOutput. scanHeader reads the key-frame bit even
 * when it lands in a later buffer, and commitFrame emits it.
 */
package unnamed;

import androidx.media3.extractor.TrackOutput;

public final class FrameTimestampTracker {
    public long baseTimeUs;
    public boolean keyFrame;
    public long lastPositionUs;
    public int nalUnitType;
    public int pendingOffset;
    public boolean scanningHeader;
    public boolean seenStartCode;
    public final TrackOutput sink;

    public FrameTimestampTracker(TrackOutput trackSink) {
        this.sink = trackSink;
    }

    public final void scanHeader(int offset, byte[] data, int limit) {
        if (this.scanningHeader) {
            int pending = this.pendingOffset;
            int headerIndex = (offset + 1) - pending;
            if (headerIndex < limit) {
                // the two top bits of the header byte are zero for a key frame
                this.keyFrame = ((data[headerIndex] & 192) >> 6) == 0;
                this.scanningHeader = false;
            } else {
                // The header byte lies beyond this buffer, so the shortfall is carried: with
                // offset 19 and limit 20, pendingOffset becomes 1, and offset 0 in the next buffer
                // reads index 0.
                this.pendingOffset = (limit - offset) + pending;
            }
        }
    }

    public final void commitFrame(int offset, long position, boolean hasOutput) {
        Preconditions2.checkState(this.baseTimeUs != -9223372036854775807L);
        if (this.nalUnitType == 182 && hasOutput && this.seenStartCode) {
            // Flag 1 marks a key frame, and the size is the distance from the previous recorded
            // position.
            this.sink.sampleMetadata(this.baseTimeUs, this.keyFrame ? 1 : 0, (int) (position - this.lastPositionUs), offset, null);
        }
        if (this.nalUnitType != 179) {
            this.lastPositionUs = position;
        }
    }
}
