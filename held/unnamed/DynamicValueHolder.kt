/*
 * Adapts a ParcelableMutableState to DynamicValueProvider: evaluate ignores the updater and reads
 * the state's current value on every call, and equality and hash depend only on the wrapped state.
 */
package unnamed

/**
 * Supplies the current value of [state].
 */
class DynamicValueHolder(val state: ParcelableMutableState) : DynamicValueProvider {
    override fun evaluate(updater: StateUpdater): Any? {
        return state.value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DynamicValueHolder) return false

        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        return state.hashCode()
    }

    override fun toString(): String {
        return "DynamicValueHolder(state=$state)"
    }
}
