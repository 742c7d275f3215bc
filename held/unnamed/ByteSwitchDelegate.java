/*
 * Resolves an item by handing the owner, snapshot, index and wrapped ItemResolver to
 * Resolvers.resolve, with the lookup object chosen by the kind byte set at construction. Any kind
 * other than 0 passes an OwnerLookup built from the same owner, snapshot and index, and returns
 * whatever Resolvers.resolve returns.
 */
package unnamed;

public final class ByteSwitchDelegate implements ItemResolver {
    public final byte kind;
    public final ItemResolver delegate;

    public ByteSwitchDelegate(ItemResolver itemResolver, byte kind) {
        this.kind = kind;
        this.delegate = itemResolver;
    }

    @Override
    public final Object resolve(MediaSessionOwner mediaSessionOwner, SessionSnapshot sessionSnapshot, int i) {
        byte kind = this.kind;
        ItemResolver delegate = this.delegate;
        switch (kind) {
            case 0:
                if (mediaSessionOwner == null) {
                    Resolvers.resolve(null, sessionSnapshot, i, delegate, new SnapshotLookup((byte) 4, i, sessionSnapshot));
                    throw null;
                }
                throw new ClassCastException();
            default:
                return Resolvers.resolve(mediaSessionOwner, sessionSnapshot, i, delegate, new OwnerLookup(mediaSessionOwner, sessionSnapshot, i));
        }
    }
}
