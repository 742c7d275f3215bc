package unnamed;

public final class ListItemIndexer extends IndexedBase {
    public final IndexedCollection list;

    public ListItemIndexer(IndexedCollection indexedCollection, int i) {
        // The size is taken once here, so later changes to the collection do not update it.
        super(indexedCollection.size(), i);
        this.list = indexedCollection;
    }

    @Override // unnamed.IndexedBase
    public final Object getItem(int i) {
        return this.list.get(i);
    }
}
