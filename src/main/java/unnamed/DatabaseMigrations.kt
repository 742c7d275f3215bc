package unnamed

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The six steps from version 1 to DylaDatabaseOpenDelegate.VERSION. Each brings an older file to the
 * current schema by creating what it lacks (tables it already has keep their rows) and rebuilds
 * the search index.
 */
object DatabaseMigrations {
    private class EnsureSchema(from: Int) : Migration(from, from + 1) {
        override fun migrate(connection: SQLiteConnection) {
            for (sql in DylaDatabaseOpenDelegate.SCHEMA) connection.execSQL(sql)
            // rows stored before the search index existed become searchable
            connection.execSQL("INSERT INTO tracks_fts(tracks_fts) VALUES('rebuild')")
        }
    }

    @JvmField
    val ALL: Array<Migration> = Array(6) { EnsureSchema(it + 1) }
}
