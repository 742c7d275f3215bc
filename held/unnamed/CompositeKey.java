/*
 * Value key built from a chunk, a signature and an id, for use in hash-based collections: the hash
 * is computed once from all three, and equality compares the same three fields.
 */
package unnamed;

import java.util.Arrays;

public final class CompositeKey
{
    public final BufferChunk chunk;
    public final String id;
    public final Signature signature;
    public final int hash;

    @Override
    public final int hashCode() {
        return hash;
    }

    public CompositeKey(final BufferChunk chunk, final Signature signature, final String id) {
        this.chunk = chunk;
        this.signature = signature;
        this.id = id;
        // Arrays.hashCode accepts null elements, so any of the three may be null at this point,
        // and this cached value is what hashCode returns from then on.
        this.hash = Arrays.hashCode(new Object[] { chunk, signature, id });
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o != this) {
            if (!(o instanceof CompositeKey)) {
                return false;
            }
            final CompositeKey compositeKey = (CompositeKey)o;
            if (!CollectionUtils.areEqual(this.chunk, compositeKey.chunk) || !CollectionUtils.areEqual(this.signature, compositeKey.signature) || !CollectionUtils.areEqual(this.id, compositeKey.id)) {
                return false;
            }
        }
        return true;
    }
}
