package unnamed;

public final class ListItemIndexer extends FixedSizeList {
    public final com.google.common.collect.ImmutableList list;

    public ListItemIndexer(com.google.common.collect.ImmutableList indexedCollection, int i) {
        // The size is taken once here, so later changes to the collection do not update it.
        super(indexedCollection.size(), i);
        this.list = indexedCollection;
    }

    @Override // unnamed.IndexedBase
    public final Object getAt(int i) {
        return this.list.get(i);
    }
}
