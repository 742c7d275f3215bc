package unnamed

import kotlinx.coroutines.CoroutineScope

class AnimateToValueLambda(
    val state: AnimatableValue,
    val targetValue: Float,
    val animated: Boolean,
    val spec: LevelSpec,
    val startValue: UserInteraction?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.valueState.value == ApproxEquality(targetValue)) {
            /* the current value already equals the target; nothing to do. */
            return
        }

        if (!animated) {
            /* if we are not animating, jump right to the target value. */
            state.snapTo(ApproxEquality(targetValue))
            return
        }

        val current = state.valueState.value

        /* the interaction that matches the current value, if any. */
        val currentInteraction: Any? =
            when {
                // The first matching branch decides the interaction.
                current == ApproxEquality(0.0f) -> DelayValue(0L)
                current == ApproxEquality(spec.level) -> FadeSpec()
                current == ApproxEquality(0.0f) -> FadeSpecTwo(0)
                else -> null
            }

        /* a supplied start interaction picks the exit spec; otherwise the current interaction picks the enter spec. */
        val animSpec =
            if (startValue != null) {
                // Any of these four interaction types selects exitSpec. Any other type leaves no
                // spec.
                if (startValue is DelayValue ||
                    startValue is PressEnter ||
                    startValue is FadeSpec ||
                    startValue is FadeSpecTwo
                ) {
                    SpringSpecs.exitSpec
                } else {
                    null
                }
            } else {
                when (currentInteraction) {
                    is DelayValue,
                    is PressEnter,
                    -> SpringSpecs.enterSpec
                    is FadeSpec -> SpringSpecs.secondaryEnterSpec
                    is FadeSpecTwo -> SpringSpecs.enterSpec
                    else -> null
                }
            }

        // Without a matching spec, the value jumps to the target instead of animating.
        if (animSpec != null) {
            state.animateTo(ApproxEquality(targetValue), animSpec)
        } else {
            state.snapTo(ApproxEquality(targetValue))
        }
    }
}
