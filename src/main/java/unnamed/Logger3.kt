package unnamed

/** Throw helpers: an argument the caller should not have passed. */
object Logger3 {
    @JvmStatic
    fun log(message: String): Nothing = throw IllegalArgumentException(message)
}
