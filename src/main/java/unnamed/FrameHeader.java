/*
 * Decodes the bit fields of a 32-bit MPEG audio frame header into the public fields, using lookup
 * tables from MpegAudioTables.
 */
package unnamed;

import androidx.media3.common.util.Assertions;

public final class FrameHeader {
    public String layer;
    public int bitrate;
    public int samplesPerFrame;
    public int frameSize;
    public int sampleRate;
    public int version;
    public int channels;

    // Decodes a 32-bit MPEG audio frame header; returns false when the bits do not form a valid header.
    public final boolean parseHeader(int h) {
        // The top 11 bits must all be set, or the word is rejected.
        if ((h & 0xFFE00000) != 0xFFE00000) return false;
        // Version bits 19–20: value 1 is rejected, 2 halves the table sample rate and 0 quarters
        // it.
        int v = (h >>> 19) & 3;
        if (v == 1) return false;
        int l = (h >>> 17) & 3;
        if (l == 0) return false;
        int bi = (h >>> 12) & 15;
        // Bitrate indexes 0 and 15 are rejected, so bi - 1 below stays in the range 0 to 13.
        if (bi == 0 || bi == 15) return false;
        int si = (h >>> 10) & 3;
        if (si == 3) return false;
        // Any false return above leaves the fields as the previous successful parse set them.
        this.version = v;
        this.layer = MpegAudioTables.LAYER_TYPES[3 - l];
        int rate = MpegAudioTables.SAMPLE_RATES[si];
        this.sampleRate = rate;
        this.sampleRate = v == 2 ? rate / 2 : v == 0 ? rate / 4 : rate;
        boolean pad = ((h >>> 9) & 1) != 0;
        if (l != 1 && l != 2 && l != 3) {
            Assertions.checkState(false);
            return false;
        }
        this.samplesPerFrame = l == 1 ? (v == 3 ? 1152 : 576) : (l == 2 ? 1152 : 384);
        if (l == 3) {
            this.bitrate = (v == 3 ? MpegAudioTables.BITRATES_V1_L1 : MpegAudioTables.BITRATES_V2_L1)[bi - 1];
            // Layer value 3 counts in 4-byte units, so padding adds 4 bytes after the multiply.
            this.frameSize = (this.bitrate * 12) / this.sampleRate + (pad ? 1 : 0);
            this.frameSize *= 4;
        } else {
            int coef = 144;
            if (v == 3) {
                this.bitrate = l == 2 ? MpegAudioTables.BITRATES_V1_L2[bi - 1] : MpegAudioTables.BITRATES_V1_L3[bi - 1];
                // For a bitrate value of 128000 and a sample rate of 44100: 144 * 128000 / 44100 =
                // 417 after truncation, and padding makes it 418.
                this.frameSize = (coef * this.bitrate) / this.sampleRate + (pad ? 1 : 0);
            } else {
                coef = l == 1 ? 72 : 144;
                this.bitrate = MpegAudioTables.BITRATES_V2[bi - 1];
                this.frameSize = (this.bitrate * coef) / this.sampleRate + (pad ? 1 : 0);
            }
        }
        // Mode bits 6–7 equal to 3 mean one channel; every other mode counts as two.
        this.channels = ((h >> 6) & 3) == 3 ? 1 : 2;
        return true;
    }
}
