/*
 * Growable byte buffer that collects data only while started is true.
 */
package unnamed;

import java.util.Arrays;

public final class NalBuffer {
    public static final byte[] START_CODE = {0, 0, 1};
    public boolean started;
    public int offset;
    public int length;
    public byte flags;
    public byte[] data;
    
    /**
     * Copies source[start, end) after the current length. A short array is reallocated at twice
     * the needed length: length 10, capacity 12, appending 5 needs 15 and allocates 30. An end
     * below start makes arraycopy throw.
     */
    public final void appendData(int start, byte[] source, int end) {
        if (this.started) {
            int appendLength = end - start;
            int capacity = this.data.length;
            byte[] target = this.data;
            int requiredLength = this.length + appendLength;
            if (capacity < requiredLength) {
                this.data = Arrays.copyOf(target, requiredLength * 2);
            }
            
            target = this.data;
            System.arraycopy(source, start, target, this.length, appendLength);
            this.length += appendLength;
        }
    }
}
