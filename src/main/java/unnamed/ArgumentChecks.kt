package unnamed

/** Argument checks the library copies call: a failed check throws IllegalArgumentException. */
object ArgumentChecks {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
