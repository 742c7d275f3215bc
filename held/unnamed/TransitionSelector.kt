/*
 * Chooses an animation spec for a transition between two phases. PreEnter to Visible takes the
 * spec from the enter plan, and Visible to PostExit takes it from the exit plan.
 */
package unnamed

internal class TransitionSelector(
    private val source: SlotPair,
    private val mode: Byte,
) : (Any?) -> nv1<*> {

    // Mode 0 picks the size-change spec, any other mode the slide spec.
    override fun invoke(matcher: Any?): nv1<*> = when (mode) {
        0.toByte() -> {
            // The matcher must be a PairMatcher, or the cast throws. A missing size-change entry
            // or an unmatched phase pair falls back to fadeOutSpring.
            when {
                (matcher as PairMatcher).matches(
                    TransitionPhase.PreEnter,
                    TransitionPhase.Visible
                ) -> source.enter.plan.changeSize?.animationSpec

                matcher.matches(TransitionPhase.Visible, TransitionPhase.PostExit) ->
                    source.exit.plan.changeSize?.animationSpec

                else -> AnimationSpecs.fadeOutSpring
            } ?: AnimationSpecs.fadeOutSpring
        }

        else -> {
            // Here the fallback for a missing slide entry is fadeInSpring, and an unmatched pair
            // returns it directly.
            when {
                (matcher as PairMatcher).matches(
                    TransitionPhase.PreEnter,
                    TransitionPhase.Visible
                ) -> source.enter.plan.slideParams?.animationSpec

                matcher.matches(TransitionPhase.Visible, TransitionPhase.PostExit) ->
                    source.exit.plan.slideParams?.animationSpec

                else -> return AnimationSpecs.fadeInSpring
            } ?: AnimationSpecs.fadeInSpring
        }
    }
}
