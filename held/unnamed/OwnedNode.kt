/*
 * Base node that manages the owner scope provided under OWNER_KEY, based on main-pass pointer
 * events. Action 4 marks the node invalidated and may take the owner from an ancestor. Action 5,
 * detaching and resetting all call releaseOwner. releaseOwner acts only while the node is
 * invalidated, so these calls do nothing unless action 4 came first.
 */
package unnamed

import kotlin.jvm.internal.Ref

abstract class OwnedNode(
    var owner: Owner?,
    var timeSource: TimeSource?
) : Node(), Focusable, KeyEventHandler, PointerHandler {
    var invalidated: Boolean = false

    override fun onDetach() {
        this.releaseOwner()
    }

    override fun onReset() {
        this.releaseOwner()
    }

    /**
     * Uses the time source with the node's density when one is set, otherwise the system clock in
     * nanoseconds.
     */
    override fun getCurrentTime(): Long {
        val source = timeSource
        if (source != null) {
            val density = NodeContext.of(this).density
            return source.now(density)
        } else {
            return SystemTimeSource.nowNanos()
        }
    }

    /**
     * Every pointer type except 3 and 4 lets an event through.
     */
    open fun isPassThroughType(type: Int): Boolean {
        return type != 3 && type != 4
    }

    /**
     * The visitor may fill the ref with an ancestor. If it stays empty, the node applies its own
     * owner.
     */
    fun updateOwnerFromAncestor() {
        val nearestWithOwner = Ref.ObjectRef<OwnedNode?>()
        StateFactory.visitAncestors(this, ValueMapper2(nearestWithOwner))
        applyOwner(nearestWithOwner.element?.owner ?: owner)
    }

    /**
     * Acts only on the Main pass, and only when at least one pointer change has a pass-through
     * type.
     */
    override fun onPointerEvent(zp: Snapshot, aq: UpdateMode, l: Long) {
        if (aq == UpdateMode.Main) {
            var pass = false
            for (change in zp.pointers) {
                if (isPassThroughType(change.type)) {
                    pass = true
                    break
                }
            }

            if (pass) {
                val action = zp.actionType
                when (action) {
                    4 -> {
                        invalidated = true
                        resetOwnerIfNeeded()
                    }

                    5 -> {
                        releaseOwner()
                    }

                    else -> {
                    }
                }
            }
        }
    }

    open fun applyOwner(scope: OwnerScope?) {
        val holder = ModifierLocals.getProvided(this, SettingsKeys.OWNER_KEY)
        if (holder != null) {
            (holder as OwnerHolder).scope = scope
        }
    }

    /**
     * The flag starts true and ResetFlagVisitor may clear it while walking descendants. The owner
     * is refreshed only if the flag is still set afterwards.
     */
    fun resetOwnerIfNeeded() {
        val shouldReset = Ref.BooleanRef()
        shouldReset.element = true
        StateFactory.visitDescendants(this, ResetFlagVisitor(shouldReset, 2))
        if (shouldReset.element) {
            updateOwnerFromAncestor()
        }
    }

    /**
     * Clears the flag first, so later calls do nothing until action 4 sets it again. If an
     * ancestor is found, that ancestor re-derives its owner. Otherwise the provided scope is set
     * to null.
     */
    fun releaseOwner() {
        if (invalidated) {
            invalidated = false
            if (isAttached) {
                val foundOwner = Ref.ObjectRef<OwnedNode?>()
                StateFactory.visitAncestors(this, ClearOwnerVisitor(foundOwner, 1))
                val found = foundOwner.element
                if (found != null) {
                    found.updateOwnerFromAncestor()
                    return
                }
                applyOwner(null)
            }
        }
    }
}
