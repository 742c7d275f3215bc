/*
 * Pairs a CandidateInfo with a Double score as a plain data class.
 */
package unnamed

internal data class Scored(
    val video: CandidateInfo,
    val score: Double
)
