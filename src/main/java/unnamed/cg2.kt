package unnamed

/** Failures of the text layout copies: a is a bad argument, b a bad state. */
object cg2 {
    @JvmStatic
    fun a(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun b(message: String): Nothing = throw IllegalStateException(message)
}
