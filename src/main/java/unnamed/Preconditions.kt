package unnamed

/** Shared helpers (members as their callers use them): failing a precondition. */
object Preconditions {
    /** Throws an IllegalArgumentException with [message]. */
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
