package unnamed

/** Throwing checks shared by the decompiled code. */
object Failures {
    @JvmStatic
    fun reject(message: String): Nothing = throw IllegalArgumentException(message)
}
