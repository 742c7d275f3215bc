/*
 * Adapts a database statement to a cursor interface in one of two modes, fixed by which
 * constructor ran. In mode 0 it prepares the SQL through the helper and forwards binds, reset,
 * close and execution to that prepared statement. In mode 1 it holds a ResultCode, and executeStep
 * runs a helper action picked by that code's ordinal. Neither mode ever yields a row: the column
 * count is 0 and every column getter fails with "no row" after the open check. In mode 1 every
 * bind also fails, with "column index out of range".
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.lang.reflect.Method;

public final class CursorWrapper extends CursorBase {
    /**
     * Mode selector read by every overridden method: 0 is set by the SQL-only constructor and 1 by
     * the ResultCode constructor.
     */
    public final byte kind;
    /**
     * Holds a SqliteStatementAdapter in mode 0 or a ResultCode in mode 1, so each branch casts it
     * to the type its mode stores.
     */
    public final Object statement;

    /**
     * Prepares the statement at once, so SQL errors surface at construction rather than on the
     * first step.
     */
    public CursorWrapper(DatabaseHelper databaseHelper, String sql) {
        super(databaseHelper, sql);
        this.kind = (byte) 0;
        this.statement = databaseHelper.prepare(sql);
    }

    @Override
    public final boolean executeStep() {
        try {
            byte kind = this.kind;
            Object statement = this.statement;
            switch (kind) {
                case 0:
                    ensureOpen();
                    ((SqliteStatementAdapter) statement).statement.execute();
                    return false;
                default:
                    // Ordinal mapping: 0 runs prepareOpen then flushPending, 1 runs flushPending
                    // only, 2 runs ensureOpen, 3 runs resetState, 4 takes the reflective route,
                    // and any other value goes to Logger2.unexpected.
                    int ordinal = ((ResultCode) statement).ordinal();
                    DatabaseHelper databaseHelper = this.database;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    if (ordinal == 4) {
                                        Integer zero = 0;
                                        SQLiteDatabase sqliteDatabase = databaseHelper.sqliteDb;
                                        // reflective path when both hidden methods were found, otherwise the plain fallback
                                        if (((Method) DatabaseHelper.lazyFirst.getValue()) == null || ((Method) DatabaseHelper.lazySecond.getValue()) == null) {
                                            // If either reflective method could not be resolved,
                                            // ordinal 4 falls back to the plain open check.
                                            databaseHelper.ensureOpen();
                                        } else {
                                            Method targetMethod = (Method) DatabaseHelper.lazyFirst.getValue();
                                            Method getterMethod = (Method) DatabaseHelper.lazySecond.getValue();
                                            // The getter is called with no arguments on the raw
                                            // SQLiteDatabase. Its result becomes the receiver for
                                            // the target method, which is called with (0, null, 0,
                                            // null).
                                            Object result = getterMethod.invoke(sqliteDatabase, null);
                                            if (result != null) {
                                                targetMethod.invoke(result, zero, null, zero, null);
                                            } else {
                                                Logger2.warn("Required value was null.");
                                            }
                                        }
                                    } else {
                                        Logger2.unexpected();
                                    }
                                } else {
                                    databaseHelper.resetState();
                                }
                            } else {
                                databaseHelper.ensureOpen();
                            }
                        } else {
                            databaseHelper.flushPending();
                        }
                    } else {
                        databaseHelper.prepareOpen();
                        databaseHelper.flushPending();
                    }
                    return false;
            }
        } catch (Throwable th) {
            // Reflection's checked exceptions leave this method unchanged, without being wrapped
            // in another exception.
            throw rethrow(th);
        }
    }

    /**
     * Prepares nothing: the SQL goes only to the superclass, and executeStep behaves according to
     * the ResultCode instead.
     */
    public CursorWrapper(DatabaseHelper databaseHelper, String sql, ResultCode resultCode) {
        super(databaseHelper, sql);
        this.kind = (byte) 1;
        this.statement = resultCode;
    }

    @Override
    public final void bindLong(int i, long value) {
        // Only mode 0 accepts bindings. Mode 1 has no parameters, so every index is treated as out
        // of range and the method never returns normally.
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).bindLong(i, value);
                return;
            default:
                ensureOpen();
                ClipModifiers.fail(25, "column index out of range");
                throw null;
        }
    }

    @Override
    public final void close() throws IOException {
        // Mode 0 releases the underlying statement before marking itself closed. Neither mode
        // checks whether it is already closed.
        switch (this.kind) {
            case 0:
                ((SqliteStatementAdapter) this.statement).close();
                this.closed = true;
                return;
            default:
                this.closed = true;
                return;
        }
    }

    @Override
    public final void bindBlob(byte[] value, int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).bindBlob(value, i);
                return;
            default:
                ensureOpen();
                ClipModifiers.fail(25, "column index out of range");
                throw null;
        }
    }

    @Override
    public final void bindDouble(double d, int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).bindDouble(d, i);
                return;
            default:
                ensureOpen();
                ClipModifiers.fail(25, "column index out of range");
                throw null;
        }
    }

    @Override
    public final void bindNull(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).bindNull(i);
                return;
            default:
                ensureOpen();
                ClipModifiers.fail(25, "column index out of range");
                throw null;
        }
    }

    @Override
    public void reset() {
        // Mode 1 has no native statement to reset, so it uses the superclass behaviour.
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).reset();
                return;
            default:
                super.reset();
                return;
        }
    }

    @Override
    public final byte[] getBlob(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    @Override
    public final int getColumnCount() {
        // Both modes report zero columns, which matches every getter below failing with "no row".
        switch (this.kind) {
            case 0:
                ensureOpen();
                return 0;
            default:
                ensureOpen();
                return 0;
        }
    }

    @Override
    public final String getColumnName(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    @Override
    public final double getDouble(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    @Override
    public final long getLong(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    @Override
    public final boolean isNull(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    @Override
    public final void bindString(int i, String value) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ((SqliteStatementAdapter) this.statement).bindString(i, value);
                return;
            default:
                ensureOpen();
                ClipModifiers.fail(25, "column index out of range");
                throw null;
        }
    }

    @Override
    public final String getString(int i) {
        switch (this.kind) {
            case 0:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
            default:
                ensureOpen();
                ClipModifiers.fail(21, "no row");
                throw null;
        }
    }

    /**
     * The unchecked cast to the type variable erases to Throwable, so a checked exception can be
     * thrown without being declared. The RuntimeException return type lets callers write "throw
     * rethrow(th)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
