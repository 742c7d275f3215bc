/*
 * A StreamItem failure that carries only a reason string. Equality and hash depend on that reason
 * alone, and toString prints it under the name Failed.
 */
package unnamed

class Failed2(val reason: String) : StreamItem {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Failed2) return false
        if (reason != other.reason) return false
        return true
    }

    override fun hashCode(): Int {
        return reason.hashCode()
    }

    override fun toString(): String {
        return "Failed(reason=" + reason + ")"
    }
}
