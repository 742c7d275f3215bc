package unnamed

object KeyJoiner {
    @JvmStatic
    fun join(first: String, separator: String, second: String): String = first + separator + second
}
