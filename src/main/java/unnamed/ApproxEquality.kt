package unnamed

import androidx.compose.ui.unit.Dp

/** Shared helpers (members as their callers use them): dp values held as raw floats, compared and printed as Dp does. */
object ApproxEquality {
    /** Whether two dp values are equal (Dp's equality: by their float). */
    @JvmStatic
    fun same(a: Float, b: Float): Boolean = DpValue.areEqual(a, b)

    /** Same as [same]. */
    @JvmStatic
    fun equal(a: Float, b: Float): Boolean = same(a, b)

    /** The dp value as Dp prints it ("4.0.dp", or "Dp.Unspecified"). */
    @JvmStatic
    fun format(value: Float): String = Dp(value).toString()
}
