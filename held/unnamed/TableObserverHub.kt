package unnamed

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Owns a [FlowHost] for the tables of [db] and forwards its
 * invalidation callbacks to the registered observers.
 */
class TableObserverHub(
    val db: AppDatabase,
    shadowTablesMap: LinkedHashMap<String, String>,
    viewTables: LinkedHashMap<String, Set<String>>,
    vararg tableNames: String,
) {
    /**
     * Initialized before observers and lock, which are still null until their own initializers
     * run.
     */
    val tracker: FlowHost = FlowHost(
        db,
        shadowTablesMap,
        viewTables,
        tableNames,
        db.useTempTable,
        ::notifyInvalidatedObservers,
    )
    val observers = LinkedHashMap<Any, (Set<*>) -> Unit>()
    val lock = ReentrantLock()
    val observerCount = AtomicInteger(0)
    val flushRunnable = TrackerCallback(20.toByte(), this)
    val refreshObserver = TrackerCallback(21.toByte(), this)

    init {
        Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    }

    val monitor = Any()

    init {
        tracker.refreshCallback = TaskRunner2(17.toByte(), this)
    }

    /** Asks the [FlowHost] to refresh, unless the database is closed. */
    fun flushFlows() {
        // Once the database is closed, no refresh is requested.
        if ((db.closeState.closed as AtomicBoolean).get()) return
        tracker.refresh(flushRunnable, refreshObserver)
    }

    /** Checks [db], then syncs the [FlowHost]. */
    suspend fun sync() {
        // sync runs only if checkDatabase returns without throwing.
        checkDatabase(db)
        tracker.sync()
    }

    /**
     * Notifies all of the registered observers with a change in [tables].
     *
     * @param tables The invalidated tables.
     */
    private fun notifyInvalidatedObservers(tables: Set<*>) {
        // Observers are copied under the lock and called outside it, so callbacks run without
        // holding the lock and map changes during a pass don't affect it.
        val snapshot = lock.withLock { observers.values.toList() }
        snapshot.forEach { observer ->
            observer(tables)
        }
    }
}
