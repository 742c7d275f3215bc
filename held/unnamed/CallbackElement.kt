/*
 * Wraps a Callback2 as a modifier element whose CallbackHolder node gets the current callback on
 * update and replays any value it already holds.
 */
package unnamed

internal class CallbackElement(
    val callback: Callback2
) : ModifierNodeElement<CallbackHolder>() {
    override fun create(): CallbackHolder = CallbackHolder(callback)
    override fun update(node: CallbackHolder) {
        node.callback = callback
        if (node.hasValue) {
            callback.invoke(node.value)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallbackElement) return false
        // Identity comparison: a new callback instance makes the element unequal, so update runs.
        if (callback !== other.callback) return false
        return true
    }

    override fun hashCode(): Int {
        return callback.hashCode()
    }
}
