/*
 * Lazily creates one data-access object over the shared database, of a type chosen by kind. Each
 * invoke builds a new instance: kinds 0 to 3 give TrackDao, AnalysisDao, TrackRepository and
 * ScopeImpl, and any other value gives a KeyedLoader.
 */
package unnamed;

import com.garmetix.core.database.DylaDatabase_Impl;

import kotlin.jvm.functions.Function0;

public final class DatabaseDaoFactory implements Function0 {
    public final byte kind;
    public final DylaDatabase_Impl database;

    public DatabaseDaoFactory(DylaDatabase_Impl database, byte kind) {
        this.kind = kind;
        this.database = database;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        DylaDatabase_Impl database = this.database;
        switch (kind) {
            case 0:
                return new TrackDao(database);
            case 1:
                return new AnalysisDao(database);
            case 2:
                return new TrackRepository(database);
            case 3:
                return new ScopeImpl(database);
            default:
                return new KeyedLoader(database);
        }
    }
}
