/*
 * Function1 that applies the stored TrackEnrichmentEntity to the SQLiteConnection it receives,
 * through one of the repository's stores.
 */
package unnamed;

import androidx.sqlite.SQLiteConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InvokeWithEventAction implements Function1 {
    public final byte variant;
    public final TrackRepository repository;
    public final TrackEnrichmentEntity entity;

    public InvokeWithEventAction(TrackRepository repository, TrackEnrichmentEntity entity, byte variant) {
        this.variant = variant;
        this.repository = repository;
        this.entity = entity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Variant 0 returns Unit after trackStore handles the event; any other variant returns
        // the row count lyricsStore.handle yields.
        switch (this.variant) {
            case 0: {
                // An argument that is not an SQLiteConnection throws ClassCastException at this
                // cast.
                SQLiteConnection delegateEvent = (SQLiteConnection) obj;
                // Calling getClass() acts as a null check, so a null connection throws
                // NullPointerException before any store is used.
                delegateEvent.getClass();
                this.repository.trackStore.handle(delegateEvent, this.entity);
                return Unit.INSTANCE;
            }
            default: {
                SQLiteConnection delegateEvent = (SQLiteConnection) obj;
                // Same null check as in variant 0.
                delegateEvent.getClass();
                return this.repository.lyricsStore.handle(delegateEvent, this.entity);
            }
        }
    }
}
