package unnamed

/** Shared string helpers (members as their callers use them). */
object Strings {
    @JvmStatic fun withAffixes(value: Int, prefix: String, suffix: String): String = "$prefix$value$suffix"
}
