/*
 * Failure state carrying a reason, printed as Failed(reason=...).
 */
package unnamed

data class FailedState2(val reason: String) : StateMapper {
    override fun toString(): String = "Failed(reason=$reason)"
}
