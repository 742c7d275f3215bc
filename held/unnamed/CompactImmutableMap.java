/*
 * Immutable map stored as an entries array plus a hash table built by CompactHashing, paired with
 * a second map over the same entries that acts as its reverse view. The entries constructor builds
 * both tables, passing 0 as the last argument for the forward table and 1 for the reverse one, and
 * links the two maps to each other. The isTableBacked flag later turns into that same 0 or 1 for
 * the views and for lookup, so each map queries with the number its table was built with.
 */
package unnamed;

public final class CompactImmutableMap extends BaseImmutableMap {
    /**
     * Shared empty instance: it has no key table, and its reverse view is itself.
     */
    public static final CompactImmutableMap EMPTY = new CompactImmutableMap();
    public final transient Object[] entries;
    public final transient boolean isTableBacked;
    public final transient Object keyTable;
    public final transient CompactImmutableMap reverseView;
    public final transient int size;

    public CompactImmutableMap(Object keyTable, Object[] entries, int size, CompactImmutableMap reverseView) {
        this.keyTable = keyTable;
        this.entries = entries;
        this.isTableBacked = true;
        this.size = size;
        this.reverseView = reverseView;
    }

    public CompactImmutableMap() {
        this.keyTable = null;
        this.entries = new Object[0];
        this.isTableBacked = false;
        this.size = 0;
        this.reverseView = this;
    }

    public CompactImmutableMap(Object[] entries, int size) {
        this.entries = entries;
        this.size = size;
        this.isTableBacked = false;
        // Maps with fewer than two entries get a table size of 0; larger sizes go through
        // BackupPartSet.tableSizeFor.
        int tableSize = size >= 2 ? BackupPartSet.tableSizeFor(size) : 0;
        Object table = CompactHashing.buildTable(entries, size, tableSize, 0);
        // buildTable signals failure by returning an Object[] whose element 2 holds an
        // ErrorHolder. That exception is thrown, so no map is created from entries that failed to
        // build.
        if (table instanceof Object[]) {
            throw ((ErrorHolder) ((Object[]) table)[2]).exception();
        }
        this.keyTable = table;
        Object reverseTable = CompactHashing.buildTable(entries, size, tableSize, 1);
        if (reverseTable instanceof Object[]) {
            throw ((ErrorHolder) ((Object[]) reverseTable)[2]).exception();
        }
        // The reverse map takes this map as its own reverse view, so reverseView.reverseView is
        // this map.
        this.reverseView = new CompactImmutableMap(reverseTable, entries, size, this);
    }

    @Override
    public final EntrySetView getEntries() {
        return new EntrySetView(this, this.entries, this.isTableBacked ? 1 : 0, this.size);
    }

    @Override
    public final KeySetView keySet() {
        return new KeySetView(this, new KeyArray(this.entries, this.isTableBacked ? 1 : 0, this.size));
    }

    @Override
    public final Object get(Object key) {
        Object value = CompactHashing.lookup(this.keyTable, this.entries, this.size, this.isTableBacked ? 1 : 0, key);
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
