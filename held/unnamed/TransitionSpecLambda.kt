/*
 * Picks a transition value from ordinal2. When ordinal2 is 0, the argument is a PairMatcher and
 * the result is AnimationSpecs.scaleSpring. Any other ordinal2 takes a TransitionPhase and returns
 * a Color: DEFAULT for PreEnter and Visible, and the holder's fallback for PostExit.
 */
package unnamed

class TransitionSpecLambda(val ordinal: TransitionHolder,
                           val ordinal2: Byte) : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? {
        return when (ordinal2.toInt()) {
            0 -> {
                val t = it as PairMatcher
                // All three branches give scaleSpring, so the enter and exit pairs return the same
                // spec as any other pair.
                when {
                    t.matches(/* initialState = */ TransitionPhase.PreEnter, /* targetState = */ TransitionPhase.Visible) -> {
                        val enterData = ordinal.enter.data
                        AnimationSpecs.scaleSpring
                    }
                    t.matches(/* initialState = */ TransitionPhase.Visible, /* targetState = */ TransitionPhase.PostExit) -> {
                        val exitData = ordinal.exit.data
                        AnimationSpecs.scaleSpring
                    }
                    else -> AnimationSpecs.scaleSpring
                }
            }
            else -> {
                // The when covers all three phases with no else, so a cast failure is the only
                // other outcome.
                val packed = when (it as TransitionPhase) {
                    TransitionPhase.PreEnter -> {
                        val enterData = ordinal.enter.data
                        Color.DEFAULT
                    }
                    TransitionPhase.Visible -> {
                        val enterData = ordinal.enter.data
                        val exitData = ordinal.exit.data
                        Color.DEFAULT
                    }
                    TransitionPhase.PostExit -> {
                        val exitData = ordinal.exit.data
                        // Only PostExit takes its colour from the holder, wrapping fallback.packed
                        // in Color below.
                        ordinal.fallback.packed
                    }
                }
                Color(packed)
            }
        }
    }

}
