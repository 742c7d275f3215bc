package unnamed;

import java.nio.ByteBuffer;

public final class ByteBufferData extends BaseItem {
    public final ByteBuffer buffer;

    /**
     * @param buffer A {@link ByteBuffer} containing the data.
     */
    public ByteBufferData(ByteBuffer buffer) {
        super(0);
        // The buffer is stored as given, without copying.
        this.buffer = buffer;
    }

}
