/*
 * Adapts a SqlStatement to the CursorBase interface by forwarding binding, stepping, column reads,
 * reset and close to the wrapped statement. The one method with logic of its own is
 * applyJournalMode. It runs the statement, reads its first result column as the journal mode, and
 * then turns write-ahead logging on or off on the helper's db to match.
 */
package unnamed;

import kotlin.text.StringsKt;

public final class SqlProgramWrapper extends CursorBase {
    public final SqlStatement statement;

    public SqlProgramWrapper(DatabaseHelper database, String query, SqlStatement statement) {
        super(database, query);
        this.statement = statement;
    }

    @Override
    public boolean applyJournalMode() {
        // The statement runs first so that column 0 holds the journal mode it reports before
        // getString reads it.
        boolean ret = statement.applyJournalMode();
        String journalMode = statement.getString(0);

        // Write-ahead logging is enabled only when StringsKt.w accepts the mode against "wal". Any
        // other mode disables it.
        if (StringsKt.w(journalMode, "wal")) {
            database.db.enableWriteAheadLogging();
        } else {
            database.db.disableWriteAheadLogging();
        }

        // The result is the statement's own return value, not whether the logging setting changed.
        return ret;
    }

    @Override
    public void bindBlob(byte[] value, int paramIndex) {
        // Parameter order differs between binders: bindBlob and bindDouble take the value first,
        // while bindLong and bindString take the index first. Each forwards in the order it
        // received.
        statement.bindBlob(value, paramIndex);
    }

    @Override
    public void bindDouble(double value, int paramIndex) {
        statement.bindDouble(value, paramIndex);
    }

    @Override
    public void bindLong(int paramIndex, long value) {
        statement.bindLong(paramIndex, value);
    }

    @Override
    public void bindNull(int paramIndex) {
        statement.bindNull(paramIndex);
    }

    @Override
    public void bindString(int paramIndex, String value) {
        statement.bindString(paramIndex, value);
    }

    @Override
    public void clearBindings() {
        statement.clearBindings();
    }

    @Override
    public void close() {
        statement.close();
    }

    @Override
    public byte[] getBlob(int columnIndex) {
        return statement.getBlob(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return statement.getColumnCount();
    }

    @Override
    public String getColumnName(int paramIndex) {
        return statement.getColumnName(paramIndex);
    }

    @Override
    public double getDouble(int columnIndex) {
        return statement.getDouble(columnIndex);
    }

    @Override
    public long getLong(int columnIndex) {
        return statement.getLong(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return statement.getString(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return statement.isNull(columnIndex);
    }

    @Override
    public void reset() {
        statement.reset();
    }

    @Override
    public boolean step() {
        return statement.step();
    }
}
