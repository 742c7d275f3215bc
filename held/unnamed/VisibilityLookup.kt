/*
 * Kinds 0 and 1 choose an animation spec for an enter pair (PreEnter to Visible) or an exit pair
 * (Visible to PostExit), reading transition or scale specs respectively. Any other kind places
 * left at offset 0,0 in a TimelineRenderer.
 */
package unnamed

class VisibilityLookup(
    val left: Any?,
    val right: Any?,
    val kind: Byte
) : (Any?) -> Any? {
    override fun invoke(observer: Any?): Any? {
        // The types of left and right depend on kind: ContentColor and Alignment for 0 and 1,
        // TimelineItem and RenderConfig otherwise.
        when (kind.toInt()) {
            0 -> {
                val matcher = observer as PairMatcher
                return when {
                    // An absent spec, or a state pair matching neither check, falls back to
                    // AnimationSpecs.defaultSource.
                    matcher.matches(VisibilityState.PreEnter, VisibilityState.Visible) -> {
                        (left as ContentColor).spec.transition?.resolved ?: AnimationSpecs.defaultSource
                    }
                    matcher.matches(VisibilityState.Visible, VisibilityState.PostExit) -> {
                        (right as Alignment).spec.transition?.resolved ?: AnimationSpecs.defaultSource
                    }
                    else -> AnimationSpecs.defaultSource
                }
            }
            1 -> {
                val matcher = observer as PairMatcher
                return when {
                    matcher.matches(VisibilityState.PreEnter, VisibilityState.Visible) -> {
                        (left as ContentColor).spec.scale?.animationSpec ?: AnimationSpecs.defaultSource
                    }
                    matcher.matches(VisibilityState.Visible, VisibilityState.PostExit) -> {
                        (right as Alignment).spec.scale?.animationSpec ?: AnimationSpecs.defaultSource
                    }
                    else -> AnimationSpecs.defaultSource
                }
            }
            else -> {
                val scope = observer as TimelineRenderer
                val config = right as RenderConfig
                // The z-order comes from the config, while the position is fixed at the origin.
                scope.place(left as TimelineItem, 0, 0, config.zOrder)
                return Unit
            }
        }
    }
}
