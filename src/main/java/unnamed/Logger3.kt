package unnamed

/** Throw helpers: an argument the caller should not have passed, or a state that should not be. */
object Logger3 {
    @JvmStatic
    fun log(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    /** A collection changed under the caller's feet. */
    @JvmStatic
    fun reportInconsistency(): Nothing = throw ConcurrentModificationException()

    /** A state that should not be, with no message (DataSpec's unknown HTTP method code). */
    @JvmStatic
    fun fail(): Nothing = throw IllegalStateException()
}
