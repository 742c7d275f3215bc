/*
 * Adapts an Android SQLiteStatement to SqlStatement, handing it to SqliteProgramAdapter and also
 * keeping it in a public field.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementAdapter extends SqliteProgramAdapter implements SqlStatement {
    public final SQLiteStatement statement;

    public SqliteStatementAdapter(SQLiteStatement statement) {
        super(statement);
        statement.getClass();
        this.statement = statement;
    }
}
