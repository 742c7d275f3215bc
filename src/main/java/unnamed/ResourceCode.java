/*
 * Immutable record holding a label, a one-character symbol, a byte width and an offset. The offset
 * is -1 when the three-argument constructor is used.
 */
package unnamed;

public final class ResourceCode {
    public final String label;
    public final char symbol;
    public final byte width;
    public final int offset;

    public ResourceCode(String label, int type, int size) {
        this.label = label;
        // The int arguments are narrowed. Example: a size of 200 is stored as width -56, and a
        // type above 0xFFFF loses its upper bits.
        this.symbol = (char) type;
        this.width = (byte) size;
        this.offset = -1;
    }

    public ResourceCode(String label, int type, int size, int idx) {
        this.label = label;
        this.symbol = (char) type;
        this.width = (byte) size;
        this.offset = idx;
    }
}
