/*
 * Immutable key that copies its four fields from an Options instance; equals and hashCode both
 * cover all four, so equal keys hash alike.
 */
package unnamed;

public final class CacheKey2 {
    public final Object id;
    public final long expiry;
    public final CacheScope2 priority;
    public final boolean pinned;

    public CacheKey2(Options options) {
        this.id = options.id;
        this.expiry = options.expiry;
        this.priority = options.priority;
        this.pinned = options.pinned;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof CacheKey2)) {
            return false;
        }
        // id and priority are compared with equals, so neither may be null; expiry and pinned are
        // compared by value.
        return this.id.equals(((CacheKey2)other).id) && this.expiry == ((CacheKey2)other).expiry &&
                this.priority.equals(((CacheKey2)other).priority) && this.pinned == ((CacheKey2)other).pinned;
    }

    @Override
    public int hashCode() {
        int idHash = (this.id.hashCode() + 217) * 31;
        long expiryHash = this.expiry;
        // Starts from 7 (7 * 31 = 217) and computes 31 * h + field for each field in turn; expiry
        // is folded to an int by XORing its high and low 32 bits.
        return (this.priority.hashCode() + (idHash + (int)(expiryHash ^ expiryHash >>> 32)) * 31) * 31 + (this.pinned ? 1 : 0);
    }
}
