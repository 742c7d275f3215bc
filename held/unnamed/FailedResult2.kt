/*
 * Failed variant of LiveItemDetailsResult that carries a reason and prints as Failed(reason=...).
 */
package unnamed

data class FailedResult2(
    val reason: String,
) : LiveItemDetailsResult {
    override fun toString(): String = "Failed(reason=$reason)"
}
