/*
 * Failure value that holds one message and serves as both an AuthResult and a ProgressStyle; two
 * instances are equal when their messages are equal.
 */
package unnamed

class Failed(
    val message: String,
) : AuthResult, ProgressStyle {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Failed) return false
        return ((message == other.message))
    }

    override fun hashCode(): Int = message.hashCode()

    override fun toString(): String = "Failed(message=" + message + ")"
}
