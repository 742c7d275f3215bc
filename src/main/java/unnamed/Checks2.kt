package unnamed

/** A failed state check (shared; members as their callers use them). */
object Checks2 {
    /** Throws an IllegalStateException with [message]. */
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
