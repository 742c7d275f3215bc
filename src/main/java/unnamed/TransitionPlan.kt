package unnamed

data class TransitionPlan @JvmOverloads constructor(
    val outgoingId: Long,
    val incomingId: Long,
    val outPointSamples: Long,
    val inPointSamples: Long,
    val type: TransitionType,
    val lengthBars: Int,
    val lengthSeconds: Double,
    /** Playback rate of the incoming track. */
    val incomingRate: Float,
    val incomingGainDb: Float,
    val bassSwapAt: Float = 0.5f,
    val duckOutgoingVocal: Boolean = false,
    val quality: Float,
    val reasons: List<String>,
    /** Fraction of [lengthSeconds] at which the handoff happens. */
    val handoffAt: Float,
) {
    /**
     * Limits the plan to [requested] seconds before the handoff, or in total for
     * fixed-length types and cuts; the time after the handoff is kept. Never lengthens it.
     */
    fun withLengthSeconds(requested: Double): TransitionPlan {
        // NaN and infinities become 0.0, and negative values are raised to 0.0.
        val length = requested.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0
        val fixedDeparture = type.fixedLength || type == TransitionType.Cut
        return when {
            fixedDeparture -> when {
                length < lengthSeconds -> copy(
                    lengthSeconds = length,
                    lengthBars = 0,
                )
                else -> this
            }

            length < lengthSeconds * handoffAt -> {
                // Example: lengthSeconds 16, handoffAt 0.5, requested 4 gives 16 - 8 + 4 = 12 s,
                // and the new handoffAt is 4 / 12, about 0.33; the 8 s after the handoff stay.
                val departureSeconds = lengthSeconds - lengthSeconds * handoffAt + length
                // The departure is zero only when both parts are zero, and then handoffAt falls
                // back to 0.5 instead of dividing by zero.
                copy(
                    lengthSeconds = departureSeconds,
                    handoffAt = (
                        departureSeconds
                            .takeIf { it > 0.0 }
                            ?.let { length / it }
                            ?: 0.5
                        ).toFloat(),
                )
            }

            else -> this
        }
    }
}
