package unnamed

/** Throwing checks shared by the decompiled code. */
object Failures {
    @JvmStatic
    fun reject(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun io(message: String): Nothing = throw java.io.IOException(message)
}
