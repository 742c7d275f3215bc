package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/** An androidx.sqlite statement under the SupportSQLiteStatement binder names the insert adapters use. */
class SupportStatement(private val statement: SQLiteStatement) {
    fun bindString(index: Int, value: String) = statement.bindText(index, value)
    fun bindLong(index: Int, value: Long) = statement.bindLong(index, value)
    fun bindDouble(index: Int, value: Double) = statement.bindDouble(index, value)
    fun bindNull(index: Int) = statement.bindNull(index)
}

/** Room's EntityInsertAdapter for adapters that bind through [SupportStatement]. */
abstract class ActionDispatcher : EntityInsertAdapter<Any>() {
    abstract fun bind(supportSQLiteStatement: SupportStatement, value: Any)
    public abstract override fun createQuery(): String
    override fun bind(statement: SQLiteStatement, entity: Any) = bind(SupportStatement(statement), entity)
}
