/*
 * Database actions on a work store, each running one SQL statement on the given SQLite connection
 * with the stored string as its only parameter. By kind it deletes an enrichment queue entry,
 * lists a work item's names, sets its stop reason and state, resets its attempt count, increments
 * its period count, or deletes the work item or its tags. Each statement is closed in a finally
 * block, and any throwable is rethrown as is, without wrapping.
 */
package unnamed;

import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WorkDatabaseQuery implements Function1 {
    /**
     * Kinds 0 to 5 have their own statements; 6 and every other value delete worktag rows.
     */
    public final byte kind;
    /**
     * Bound as the single ? parameter of whichever statement runs.
     */
    public final String value;

    public WorkDatabaseQuery(String value, byte kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke(Object input) {
        try {byte kind = this.kind;
        String value = this.value;
            SQLiteConnection database = (SQLiteConnection) input;

            Object result;
            int i = 0;
            switch (kind) {
                case 0:
                    // A null connection fails here, naming database, before anything is prepared.
                    Intrinsics.checkNotNullParameter(database, "database");
                    SQLiteStatement statementAsStatement = database.prepare("DELETE FROM enrichment_queue WHERE content_hash = ?");
                    try {
                        statementAsStatement.bindText(1, value);
                        statementAsStatement.step();
                        result = Unit.INSTANCE;
                    } finally {
                        statementAsStatement.close();
                    }
                    break;

                case 1:
                    Intrinsics.checkNotNullParameter(database, "database");
                    SQLiteStatement statement_instance = database.prepare("SELECT name FROM workname WHERE work_spec_id=?");
                    try {
                        statement_instance.bindText(1, value);
                        ArrayList arrayList = new ArrayList();
                        // Each true step exposes one row, whose column 0 is name; no matching row
                        // yields an empty list, not null.
                        while (statement_instance.step()) {
                            arrayList.add(statement_instance.getText(0));
                        }
                        result = arrayList;
                    } finally {
                        statement_instance.close();
                    }
                    break;

                case 2:
                    Intrinsics.checkNotNullParameter(database, "database");
                    // SQL evaluates every SET expression on the row as it was before the update,
                    // so CASE sees the old state: a row in state 1 gets stop_reason 1, any other
                    // gets -256, and both end in state 5.
                    SQLiteStatement statement_instance2 = database.prepare("UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?");
                    try {
                        statement_instance2.bindText(1, value);
                        statement_instance2.step();
                        // Rows changed by this statement, read from the connection after stepping:
                        // 1 for one matching row, 0 when none matches.
                        i = SQLiteConnectionUtil.getTotalChangedRows(database);
                        result = i;
                    } finally {
                        statement_instance2.close();
                    }
                    break;

                case 3:
                    Intrinsics.checkNotNullParameter(database, "database");
                    SQLiteStatement statement_instance3 = database.prepare("UPDATE workspec SET run_attempt_count=0 WHERE id=?");
                    try {
                        statement_instance3.bindText(1, value);
                        statement_instance3.step();
                        // Counts matched rows, so a row already at 0 still counts.
                        i = SQLiteConnectionUtil.getTotalChangedRows(database);
                        result = i;
                    } finally {
                        statement_instance3.close();
                    }
                    break;

                case 4:
                    Intrinsics.checkNotNullParameter(database, "database");
                    // Increments inside SQL from the stored value, with no read first; the caller
                    // gets Unit, not a count.
                    SQLiteStatement statement_instance4 = database.prepare("UPDATE workspec SET period_count=period_count+1 WHERE id=?");
                    try {
                        statement_instance4.bindText(1, value);
                        statement_instance4.step();
                        result = Unit.INSTANCE;
                    } finally {
                        statement_instance4.close();
                    }
                    break;

                case 5:
                    Intrinsics.checkNotNullParameter(database, "database");
                    SQLiteStatement statement_instance5 = database.prepare("DELETE FROM workspec WHERE id=?");
                    try {
                        statement_instance5.bindText(1, value);
                        statement_instance5.step();
                        result = Unit.INSTANCE;
                    } finally {
                        statement_instance5.close();
                    }

                    break;

                default:
                    Intrinsics.checkNotNullParameter(database, "database");
                    // Kind 6 and any unlisted kind run this delete, so an unexpected kind deletes
                    // tags rather than failing.
                    SQLiteStatement statement_instance7 = database.prepare("DELETE FROM worktag WHERE work_spec_id=?");
                    try {
                        statement_instance7.bindText(1, value);
                        statement_instance7.step();
                        result = Unit.INSTANCE;
                    } finally {
                        statement_instance7.close();
                    }
                   break;
            }
            return result;
        } catch (Throwable error) {
            // rethrow always throws; the outer throw only lets the method end without a return
            // value.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable, checked or not, propagates
        // unchanged.
        throw (T) thrown;
    }

}
