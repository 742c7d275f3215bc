package unnamed

/** Throwing checks shared by the decompiled code. */
object Failures {
    @JvmStatic
    fun reject(message: String): Nothing = throw IllegalArgumentException(message)

    /** Throws a NoSuchElementException (an iterator with no next element). */
    @JvmStatic
    fun throwNoSuchElement(): Nothing = throw NoSuchElementException()

    @JvmStatic
    fun io(message: String): Nothing = throw java.io.IOException(message)
}
