package unnamed

/** Shared helpers (members as their callers use them): dp values held as raw floats. */
object DpValue {
    /** Whether two dp values are equal (as Dp's equality compares them: by their float). */
    @JvmStatic
    fun areEqual(a: Float, b: Float): Boolean = a.compareTo(b) == 0
}
