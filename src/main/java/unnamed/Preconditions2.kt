@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.Context
import androidx.compose.ui.node.invalidateSemantics
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.sqlite.SQLiteStatement
import kotlin.properties.ReadOnlyProperty

/**
 * Shared helpers (members as their callers use them): the changed-flags step of a restarted
 * composable, state and argument checks, and a named preferences store delegate.
 */
object Preconditions2 {
    /** The changed flags a restarted composable passes on (Compose's updateChangedFlags). */
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int = androidx.compose.runtime.updateChangedFlags(flags)

    /** Same as [updateChangedFlags]. */
    @JvmStatic
    fun changedFlags(flags: Int): Int = updateChangedFlags(flags)

    /** Same as [updateChangedFlags]. */
    @JvmStatic
    fun sourceKey(flags: Int): Int = updateChangedFlags(flags)

    /** Tells the node's owner that its semantics changed (Compose's invalidateSemantics). */
    @JvmStatic
    fun invalidateNode(node: androidx.compose.ui.node.SemanticsModifierNode) = node.invalidateSemantics()

    /** Throws an IllegalStateException unless [condition] holds. */
    @JvmStatic
    fun checkState(condition: Boolean) = check(condition)

    /** Throws an IllegalArgumentException unless [condition] holds. */
    @JvmStatic
    fun checkArgument(condition: Boolean) = require(condition)

    /** A top-level `Context` delegate to the preferences store of this name. */
    @JvmStatic
    fun dataStoreDelegate(name: String): ReadOnlyProperty<Context, DataStore<Preferences>> = preferencesDataStore(name)

    /** The index of the named result column, throwing when the statement has none (Room's getColumnIndexOrThrow). */
    @JvmStatic
    fun getColumnIndexOrThrow(statement: SQLiteStatement, name: String): Int =
        androidx.room.util.getColumnIndexOrThrow(statement, name)
}
