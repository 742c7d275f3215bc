/*
 * Serves two roles through one store field and one built flag. As a builder, it collects ids into
 * a SparseBooleanArray and turns them into a single Emitter. As a ScrollConnection, it forwards
 * leftover scroll and fling to a ScrollLogic held in store, but only while built is true.
 */
package unnamed

import android.util.SparseBooleanArray
import java.util.Collections

internal class SparseBoolBuilder : ScrollConnection {
    @JvmField
    var store: Any? = null

    @JvmField
    var built: Boolean = false

    /**
     * Kind 1 starts already built with a one-element list, so add and build then fail their state
     * checks. Any other kind starts an empty SparseBooleanArray.
     */
    constructor(kind: Byte) {
        when (kind.toInt()) {
            1 -> {
                built = true
                store = Collections.singletonList(null)
            }
            else -> store = SparseBooleanArray()
        }
    }

    constructor(target: BoundTarget, mode: Int) {
        store = target
        // Any nonzero mode enables scroll and fling forwarding.
        built = mode != 0
    }

    constructor()

    fun add(id: Int) {
        Preconditions2.checkState(!built)
        (store as SparseBooleanArray).append(id, true)
    }

    fun addAllFrom(values: Emitter) {
        for (i in 0 until values.flags.size()) add(values.get(i))
    }

    fun addAll(vararg values: Int) {
        for (value in values) add(value)
    }

    /**
     * One-shot: after this call, any add or build fails checkState.
     */
    fun build(): Emitter {
        Preconditions2.checkState(!built)
        built = true
        return Emitter(store as SparseBooleanArray)
    }

    // Returns the part of the available velocity that the fling did not use.
    override suspend fun afterFling(consumed: PackedVelocity, available: PackedVelocity): PackedVelocity {
        // If built is false, zero velocity is returned. If a fling is already running, left stays
        // zero, so all of available is returned.
        var left = PackedVelocity(0L)
        if (built) {
            val logic = store as ScrollLogic
            if (!logic.flinging) left = logic.fling(available)
            left = available - left
        }
        return left
    }

    /**
     * When not built or when the state is busy, 0 is returned. Otherwise available is turned into
     * an oriented delta, consumed, and mapped back to an offset.
     */
    override fun afterScroll(consumed: Long, source: Int, available: Long): Long {
        if (built) {
            val logic = store as ScrollLogic
            if (!logic.state.isBusy()) {
                return logic.toOffset(logic.orient(logic.state.consume(logic.orient(logic.toDelta(available)))))
            }
        }
        return 0L
    }
}
