/*
 * Describes a launch-state node by value. f builds a fresh ScopedLaunchState from the constructor
 * values, h copies them onto an existing one, and equals and hashCode let callers tell whether a
 * new element differs from the previous one. Only key and active are compared against the node in
 * h; the other values are copied or passed on without a check.
 */
package unnamed

import kotlin.jvm.functions.Function3

class ModifierElement(
    val key: jj5,
    val kindOfNode: e74,
    val enabled: Boolean,
    val inputs: NodeValue?,
    val focusable: Boolean,
    val onStart: Function3<*, *, *, *>,
    val onEnd: Function3<*, *, *, *>,
    val active: Boolean,
) : fq3<xp3>() {

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other != null) {
                if (other.javaClass == ModifierElement::class.java) {
                    val element = other as ModifierElement
                    // Two elements match only when they have exactly this class and every field
                    // agrees; kindOfNode must be the same instance, and the rest are compared with
                    // ==.
                    if (key == element.key && kindOfNode === element.kindOfNode && enabled == element.enabled &&
                        inputs == element.inputs && focusable == element.focusable && onStart == element.onStart &&
                        onEnd == element.onEnd && active == element.active
                    ) {
                        return true
                    }
                }
            }
            return false
        }
        return true
    }

    override fun f(): xp3 {
        // enabled, inputs and kindOfNode go to the constructor, while the node's own enabled field
        // takes focusable, not enabled.
        val launchState = ScopedLaunchState(ELEMENT_TYPE, enabled, inputs, kindOfNode)
        launchState.scope = key
        launchState.enabled = focusable
        launchState.startHandler = onStart
        launchState.endHandler = onEnd
        launchState.started = active
        return launchState
    }

    override fun h(node: xp3) {
        val launchState = node as ScopedLaunchState
        val currentScope = launchState.scope
        var changed: Boolean
        // changed records whether key or active differs from what the node holds. For example,
        // with the same key but started false and active true, it ends up true and is handed to
        // updateState.
        if (currentScope != key) {
            launchState.scope = key
            changed = true
        } else {
            changed = false
        }
        val wasStarted = launchState.started
        val newActive = active
        if (wasStarted != newActive) {
            launchState.started = newActive
            changed = true
        }
        // Handlers and focusable are assigned before updateState, so the node already holds them
        // when that call runs.
        launchState.startHandler = onStart
        launchState.endHandler = onEnd
        launchState.enabled = focusable
        launchState.updateState(ELEMENT_TYPE, enabled, inputs, kindOfNode, changed)
    }

    override fun hashCode(): Int {
        val keyHash = key.hashCode() * 31
        // Each field is folded in with a factor of 31 in declaration order, covering the same
        // fields that equals compares; a null inputs adds 0.
        val withEnabled = HashUtils.combine((kindOfNode.hashCode() + keyHash) * 31, 31, enabled)
        val withFocusable = HashUtils.combine((withEnabled + (inputs?.hashCode() ?: 0)) * 31, 31, focusable)
        val withStart = (onStart.hashCode() + withFocusable) * 31
        val withEnd = (onEnd.hashCode() + withStart) * 31
        return active.hashCode() + withEnd
    }

    companion object {
        val ELEMENT_TYPE = ByteFormatter(6.toByte())
    }
}
