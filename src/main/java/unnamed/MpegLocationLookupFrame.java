/*
 * An ID3 MLLT frame value made of three reference counts plus byte and millisecond deviation
 * arrays, compared and hashed by content.
 */
package unnamed;

import androidx.media3.extractor.metadata.id3.Id3Frame;

import java.util.Arrays;

public final class MpegLocationLookupFrame extends Id3Frame {
    public final int referenceFrames;
    public final int referenceBytes;
    public final int referenceMillis;
    public final int[] byteDeviations;
    public final int[] millisDeviations;

    public MpegLocationLookupFrame(int[] byteDeviations, int[] millisDeviations, int referenceFrames, int referenceBytes, int referenceMillis) {
        super("MLLT");
        this.referenceFrames = referenceFrames;
        this.referenceBytes = referenceBytes;
        this.referenceMillis = referenceMillis;
        this.byteDeviations = byteDeviations;
        this.millisDeviations = millisDeviations;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MpegLocationLookupFrame other = (MpegLocationLookupFrame) obj;
        // Arrays are compared element by element, so two frames holding equal but distinct arrays
        // are equal, and the exact class must match, not a subclass.
        return this.referenceFrames == other.referenceFrames && this.referenceBytes == other.referenceBytes && this.referenceMillis == other.referenceMillis && Arrays.equals(this.byteDeviations, other.byteDeviations) && Arrays.equals(this.millisDeviations, other.millisDeviations);
    }

    @Override
    public final int hashCode() {
        // The hash chain is seeded with 527 and multiplied by 31 per field. With all counts 0 and
        // both arrays null the result is 486695567, since a null array contributes 0.
        int i = (((((527 + this.referenceFrames) * 31) + this.referenceBytes) * 31) + this.referenceMillis) * 31;
        int[] bytes = this.byteDeviations;
        int millisHash = 0;
        int hashCode = (i + (bytes != null ? Arrays.hashCode(bytes) : 0)) * 31;
        int[] millis = this.millisDeviations;
        if (millis != null) {
            millisHash = Arrays.hashCode(millis);
        }
        return hashCode + millisHash;
    }
}
