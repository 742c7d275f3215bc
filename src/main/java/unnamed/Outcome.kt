/*
 * A serializable result holding an optional winner number and a reason text.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class Outcome(val winner: Int?, val why: String)
