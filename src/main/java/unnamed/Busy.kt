/*
 * Holds an optional install progress, which may be null, with the action fixed to "Installing".
 * Equality and hashing use both fields, and a null progress hashes to 0.
 */
package unnamed

class Busy(val progress: Float?) {
    val action: String = "Installing"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Busy) return false
        return action == other.action && progress == other.progress
    }

    override fun hashCode(): Int {
        var r = action.hashCode()
        r = 31 * r + progress.hashCode()
        return r
    }

    override fun toString(): String {
        return "Busy(action=$action, progress=$progress)"
    }
}
