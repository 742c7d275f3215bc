package unnamed

/** A step the engine runs at a scheduled output frame (NativeAudioEngine.schedule). */
sealed class FadeStep

/** Starts [deck] playing at the scheduled frame (native kind 1). */
class HoldStep(@JvmField val deck: Int) : FadeStep()

/** Stops [deck] at the scheduled frame (native kind 2). */
class SilenceStep(@JvmField val deck: Int) : FadeStep()

/**
 * Moves the crossfade from [firstCoefficient] to [secondCoefficient] over [durationFrames]
 * (native kind 3); the other two coefficients and the flags are handed to the engine as given.
 */
class CurveFadeStep(
    @JvmField val durationFrames: Long,
    @JvmField val firstCoefficient: Float,
    @JvmField val secondCoefficient: Float,
    @JvmField val thirdCoefficient: Float = 1f,
    @JvmField val fourthCoefficient: Float = 1f,
    @JvmField val firstFlag: Boolean = false,
    @JvmField val secondFlag: Boolean = false,
) : FadeStep() {
    /** An instant crossfade jump. */
    constructor(from: Float, to: Float) : this(0L, from, to)
}
