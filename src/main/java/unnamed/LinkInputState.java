/*
 * Holds a Room database together with a CacheKeyFactory created with the byte argument 11.
 */
package unnamed;

import androidx.room.RoomDatabase;

public final class LinkInputState {
    public final RoomDatabase database;
    public final CacheKeyFactory keyFactory;

    public LinkInputState(RoomDatabase database) {
        this.database = database;
        this.keyFactory = new CacheKeyFactory((byte) 11);
    }
}
