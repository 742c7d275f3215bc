/*
 * Wraps a key serializer and reports, as its descriptor, a KeyDescriptor built from that
 * serializer's own d() result, which must be non-null.
 */
package unnamed;

import java.util.Objects;

public final class DescriptorWrapper extends SerializerBase {
    public final KeyDescriptor keyDescriptor;

    public DescriptorWrapper(ds2 keySerializer) {
        super(keySerializer);
        this.keyDescriptor = new KeyDescriptor(Objects.requireNonNull(keySerializer.d()));
    }

    @Override
    public final yb5 d() {
        return this.keyDescriptor;
    }
}
