/*
 * Runs one of ten fixed database or message operations, chosen by the variant byte given at
 * construction, with the two captured strings as its parameters. Variants 0, 2 and 3 are lookups:
 * they compile a SELECT, bind both strings, map the first row to an entity and return it, or null
 * when no row matches. Variant 4 and variants 5 to 8 plus the default case are updates: they bind
 * the strings, execute once and return Unit. Variant 1 instead joins the strings with a space and
 * writes the result to a message builder. Each compiled statement is closed in a finally block,
 * whether the step succeeds or throws.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DatabaseQueryFunction implements Function1 {
    /**
     * Selects the operation in invoke. Values 0 to 8 pick a specific case, and any other value,
     * including negatives, runs the track_enrichment update.
     */
    public final byte variant;
    /**
     * First bound parameter. It is the content hash or source in lookups, the new content hash in
     * the rehash updates, and the leading word in variant 1. Variant 4 binds SQL NULL when it is
     * null.
     */
    public final String first;
    /**
     * Second bound parameter. It is the kind, name or source id in lookups, the episode key in
     * variant 4, and the old content hash that the rehash updates search for.
     */
    public final String second;

    /**
     * The variant comes last here. Nothing is checked, so an unexpected value only shows up later,
     * when invoke runs the default update.
     */
    public DatabaseQueryFunction(String str, String str2, byte b) {
        this.variant = b;
        this.first = str;
        this.second = str2;
    }

    /**
     * The argument is cast to the type the variant expects, so passing a MessageBuilder to a
     * database variant, or the reverse, fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        // Checked exceptions from the statement API are passed on unchanged.
        try {
            // Shared by both playlist lookups to hold the nullable source_id.
            String str;
            switch (this.variant) {
                case 0: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    // getClass() throws NullPointerException on a null argument, so a missing
                    // handle fails before any SQL is compiled.
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // Finds a queued enrichment by both hash and kind. LIMIT 1 means only one
                    // matching row is ever read.
                    SupportStatement compileStatement = delegateEvent.compileStatement("SELECT * FROM enrichment_queue WHERE content_hash = ? AND kind = ? LIMIT 1");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        // Columns are resolved by name, so the order of SELECT * does not need to
                        // match the entity constructor.
                        int columnIndex = Preconditions2.columnIndex(compileStatement, "id");
                        int columnIndex2 = Preconditions2.columnIndex(compileStatement, "content_hash");
                        int columnIndex3 = Preconditions2.columnIndex(compileStatement, "kind");
                        int columnIndex4 = Preconditions2.columnIndex(compileStatement, "priority");
                        int columnIndex5 = Preconditions2.columnIndex(compileStatement, "enqueued_at");
                        EnrichmentQueueEntity enrichmentQueueEntity = null;
                        // A single step reads the first row. If no row matches, step returns false
                        // and null is returned.
                        if (compileStatement.step()) {
                            long j = compileStatement.getLong(columnIndex);
                            String text = compileStatement.getString(columnIndex2);
                            String text2 = compileStatement.getString(columnIndex3);
                            // priority is read as a 64-bit value and narrowed to int, so values
                            // outside the int range wrap.
                            int i = (int)compileStatement.getLong(columnIndex4);
                            long j2 = compileStatement.getLong(columnIndex5);
                            // The constructor takes priority, id, enqueued_at, hash and kind,
                            // which is not column order. Keep the two in step if either one
                            // changes.
                            enrichmentQueueEntity = new EnrichmentQueueEntity(i, j, j2, text, text2);
                        }
                        return enrichmentQueueEntity;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 1: {
                    MessageBuilder messageBuilder = (MessageBuilder) obj;
                    messageBuilder.getClass();
                    // Joins the strings with one space, so "Hello" and "world" give "Hello world".
                    // A null first string throws NullPointerException from the StringBuilder
                    // constructor, while a null second string is appended as "null".
                    MessageTemplates.write(messageBuilder, new StringBuilder(this.first).append(" ").append(this.second).toString());
                    return Unit.INSTANCE;
                }
                case 2: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // Matches a playlist that has no source_id by its source and name. SQLite's
                    // NOCASE collation compares the name ignoring case for ASCII letters only.
                    SupportStatement compileStatement = delegateEvent.compileStatement("SELECT * FROM playlist WHERE source = ? AND source_id IS NULL AND name = ? COLLATE NOCASE LIMIT 1");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        int columnIndex = Preconditions2.columnIndex(compileStatement, "id");
                        int columnIndex2 = Preconditions2.columnIndex(compileStatement, "name");
                        int columnIndex3 = Preconditions2.columnIndex(compileStatement, "source");
                        int columnIndex4 = Preconditions2.columnIndex(compileStatement, "source_id");
                        int columnIndex5 = Preconditions2.columnIndex(compileStatement, "artwork_uri");
                        int columnIndex6 = Preconditions2.columnIndex(compileStatement, "created_at");
                        PlaylistEntity playlistEntity = null;
                        if (compileStatement.step()) {
                            long j = compileStatement.getLong(columnIndex);
                            String text = compileStatement.getString(columnIndex2);
                            String text2 = compileStatement.getString(columnIndex3);
                            // source_id and artwork_uri may be NULL, so they are checked before
                            // reading. The other columns are read directly.
                            if (compileStatement.isNull(columnIndex4)) {
                                str = null;
                            } else {
                                str = compileStatement.getString(columnIndex4);
                            }
                            String text3 = compileStatement.isNull(columnIndex5) ? null : compileStatement.getString(columnIndex5);
                            long j2 = compileStatement.getLong(columnIndex6);
                            playlistEntity = new PlaylistEntity(j, text, text2, str, text3, j2);
                        }
                        return playlistEntity;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 3: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // Unlike variant 2 there is no LIMIT here, but only the first returned row is
                    // stepped to, so any further matches are ignored.
                    SupportStatement compileStatement = delegateEvent.compileStatement("SELECT * FROM playlist WHERE source = ? AND source_id = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        int columnIndex = Preconditions2.columnIndex(compileStatement, "id");
                        int columnIndex2 = Preconditions2.columnIndex(compileStatement, "name");
                        int columnIndex3 = Preconditions2.columnIndex(compileStatement, "source");
                        int columnIndex4 = Preconditions2.columnIndex(compileStatement, "source_id");
                        int columnIndex5 = Preconditions2.columnIndex(compileStatement, "artwork_uri");
                        int columnIndex6 = Preconditions2.columnIndex(compileStatement, "created_at");
                        PlaylistEntity playlistEntity = null;
                        if (compileStatement.step()) {
                            long j = compileStatement.getLong(columnIndex);
                            String text = compileStatement.getString(columnIndex2);
                            String text2 = compileStatement.getString(columnIndex3);
                            if (compileStatement.isNull(columnIndex4)) {
                                str = null;
                            } else {
                                str = compileStatement.getString(columnIndex4);
                            }
                            String text3 = compileStatement.isNull(columnIndex5) ? null : compileStatement.getString(columnIndex5);
                            long j2 = compileStatement.getLong(columnIndex6);
                            playlistEntity = new PlaylistEntity(j, text, text2, str, text3, j2);
                        }
                        return playlistEntity;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 4: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // Sets or clears an episode's content hash by its key. A null first string
                    // binds SQL NULL rather than a string.
                    SupportStatement compileStatement = delegateEvent.compileStatement("UPDATE podcast_episode SET content_hash = ? WHERE key = ?");
                    try {
                        if (str2 == null) {
                            compileStatement.bindNull(1);
                        } else {
                            compileStatement.bindString(1, str2);
                        }
                        compileStatement.bindString(2, str3);
                        // One step executes the update. No row count is returned, so an unknown
                        // key goes unreported.
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 5: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // Moves playlist tracks from the old hash in second to the new hash in first.
                    // OR IGNORE makes SQLite skip any row whose change would break a constraint,
                    // so that row keeps the old hash and the statement does not fail.
                    SupportStatement compileStatement = delegateEvent.compileStatement("UPDATE OR IGNORE playlist_track SET content_hash = ? WHERE content_hash = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 6: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // The same rehash as variant 5, applied to the analysis table.
                    SupportStatement compileStatement = delegateEvent.compileStatement("UPDATE OR IGNORE analysis SET content_hash = ? WHERE content_hash = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 7: {
                    DelegateEvent delegateEvent = (DelegateEvent) obj;
                    delegateEvent.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // The same rehash, applied to the enrichment queue.
                    SupportStatement compileStatement = delegateEvent.compileStatement("UPDATE OR IGNORE enrichment_queue SET content_hash = ? WHERE content_hash = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
                case 8: {
                    DelegateEvent db = (DelegateEvent) obj;
                    db.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    // The same rehash, applied to the lyrics table.
                    SupportStatement compileStatement = db.compileStatement("UPDATE OR IGNORE lyrics SET content_hash = ? WHERE content_hash = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
                // Reached for any variant above 8 or below 0, and applies the same rehash to
                // track_enrichment.
                default: {
                    DelegateEvent db = (DelegateEvent) obj;
                    db.getClass();
                    String str2 = this.first;
                    String str3 = this.second;
                    SupportStatement compileStatement = db.compileStatement("UPDATE OR IGNORE track_enrichment SET content_hash = ? WHERE content_hash = ?");
                    try {
                        compileStatement.bindString(1, str2);
                        compileStatement.bindString(2, str3);
                        compileStatement.step();
                        return Unit.INSTANCE;
                    } finally {
                        compileStatement.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the throwable unchanged. T is inferred as RuntimeException at the call site and the
     * cast is erased, so checked exceptions escape without being wrapped or declared. The method
     * never returns; its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
