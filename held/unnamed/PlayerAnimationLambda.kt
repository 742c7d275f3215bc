/*
 * Implements two callbacks in one class, selected by the mode byte set in each constructor. Mode 0
 * applies scale, alpha and tint to a LayerScope. Each value is a base state multiplied by, or
 * replaced with, host overrides, and is recorded on host while the host is enabled. Mode 1 maps a
 * BlurredState to a tint colour. One of its cases falls back to host.lastTint, the tint that mode
 * 0 last recorded.
 */
package unnamed

class PlayerAnimationLambda : Function1<Any?, Any?> {
    private val mode: Byte
    private val input1: Any?
    private val input2: Any?
    private val input3: Any?
    private val host: TimeStamp

    /**
     * Mode 0: each state may be null, in which case scale and opacity default to 1.0 and tint to
     * UNSPECIFIED.
     */
    constructor(host: TimeStamp, scaleState: StateSource?, opacityState: StateSource?, tintState: StateSource?) {
        mode = 0
        this.host = host
        input1 = scaleState
        input2 = opacityState
        input3 = tintState
    }

    /**
     * Mode 1: stores the explicit colour and the two style sources used by invoke's BlurredState
     * branches.
     */
    constructor(color: PackedColor?, primary: PrimarySource?, fallback: FallbackSource?, host: TimeStamp) {
        mode = 1
        input1 = color
        input2 = primary
        input3 = fallback
        this.host = host
    }

    override fun invoke(block: Any?): Any? {
        if (mode.toInt() == 0) {
            val targetBlock = block as LayerScope
            val scaleState = input1 as ValueState<*>?
            val baseScale = if (scaleState != null) (scaleState.value as Number).toFloat() else 1.0f
            val overrides = host.overrides
            val opacityOverride = overrides.d as MutableFloat
            // The override factor counts only when the host is enabled and flag a is true; for
            // example, base 0.5 with override b = 2.0 gives scale 1.0, and 0.5 otherwise.
            val totalScale = baseScale * if (host.isEnabled() && ((overrides.a as MutableValue).value as Boolean)) {
                (overrides.b as MutableFloat).floatValue()
            } else {
                1.0f
            }
            if (host.isEnabled()) {
                host.lastScale = totalScale
            }
            targetBlock.setScale(totalScale)

            val opacityState = input2 as ValueState<*>?
            val baseOpacity = if (opacityState != null) (opacityState.value as Number).toFloat() else 1.0f
            val useOverride = host.isEnabled() && ((overrides.c as MutableValue).value as Boolean)
            val totalOpacity = baseOpacity * if (useOverride) {
                opacityOverride.floatValue()
            } else {
                1.0f
            }
            if (host.isEnabled()) {
                host.lastOpacity = totalOpacity
                if (useOverride) {
                    opacityOverride.floatValue()
                }
                if (useOverride) {
                    // The recorder is created lazily on the first overridden frame and then
                    // reused, so samples build up on host across invocations.
                    var recorder = host.opacityRecorder
                    if (recorder == null) {
                        recorder = SampleRecorder(false)
                        host.opacityRecorder = recorder
                    }
                    // Each sample pairs the milliseconds elapsed since host.startMark with the
                    // final opacity after the override.
                    recorder.record(host.startMark.elapsedNow().inWholeMilliseconds, totalOpacity)
                }
            }

            targetBlock.setAlpha(totalOpacity)
            // The same opacity goes to both layer alpha and content alpha.
            targetBlock.setContentAlpha(totalOpacity)
            val tintState = input3 as ValueState<*>?
            var tint: Long = if (tintState != null) {
                (tintState.value as PackedColor).value
            } else {
                PackedColor.UNSPECIFIED
            }
            // Unlike scale and opacity, the tint override replaces the base tint instead of
            // multiplying it.
            if (host.isEnabled() && ((overrides.e as MutableValue).value as Boolean)) {
                tint = ((overrides.f as MutableValue).value as PackedColor).value
            }

            if (host.isEnabled()) {
                host.lastTint = tint
            }

            targetBlock.setTint(tint)
            return Unit
        }

        val state = block as BlurredState
        val fallback = input3 as FallbackSource
        var color: PackedColor? = null
        // Case 0 prefers the primary style's tint and falls back to the fallback style; case 1
        // uses the stored colour; case 2 uses the fallback tint or else host.lastTint.
        when (state.ordinal) {
            0 -> {
                val primaryTint = (input2 as PrimarySource).style.tint
                if (primaryTint != null) {
                    color = PackedColor(primaryTint.color)
                } else {
                    val fallbackTint = fallback.style.tint
                    if (fallbackTint != null) {
                        color = PackedColor(fallbackTint.color)
                    }
                }
            }

            1 -> color = input1 as PackedColor?

            2 -> {
                val fallbackTint = fallback.style.tint
                color = PackedColor(fallbackTint?.color ?: host.lastTint)
            }

            else -> {
                Errors.noWhenBranch()
                return color
            }
        }
        // A null colour from cases 0 or 1 becomes UNSPECIFIED, so the result is never null.
        return PackedColor(color?.value ?: PackedColor.UNSPECIFIED)
    }
}
