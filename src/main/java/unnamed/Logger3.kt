package unnamed

/** Checks that throw: illegalArgument an IllegalArgumentException, illegalState an IllegalStateException. */
object Logger3 {
    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
