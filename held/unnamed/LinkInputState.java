package unnamed;

/**
 * Holds the database and a key factory created per instance with kind 11.
 */
public final class LinkInputState {
    public final AppDatabase database;
    public final CacheKeyFactory keyFactory;

    public LinkInputState(AppDatabase database) {
        this.database = database;
        this.keyFactory = new CacheKeyFactory((byte) 11);
    }
}
