/*
 * Builds spring specs that share a stiffness of 400f, plus factories that wrap a TransitionData
 * carrying exactly one of clip, fade, scale or slide. Each effect comes in two forms: the
 * create…Animation factories return a ContentColor and the create…State factories return an
 * Alignment, built from the same kind of TransitionData. observeStateChange is a composable helper
 * that watches a Modifier2 and runs a callback, keeping its memory between recompositions in
 * remembered arrays.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

object AnimationSpecs {

    /**
     * Every spring built here uses this stiffness, whether it is a stored field or a default
     * argument.
     */
    private const val DEFAULT_STIFFNESS = 400f

    val sharedTransition = SnapshotPolicy(MapperLambda.OffsetMapper, MapperLambda.SizeMapper)

    val offsetSpring = ActionDispatcher.spring(
        stiffness = DEFAULT_STIFFNESS
    )

    val scaleSpring = ActionDispatcher.spring(
        stiffness = DEFAULT_STIFFNESS
    )

    val fadeInSpring = ActionDispatcher.spring(
        stiffness = DEFAULT_STIFFNESS,
        visibilityThreshold = PixelOffset(4294967297L)
    )

    val fadeOutSpring = ActionDispatcher.spring(
        stiffness = DEFAULT_STIFFNESS,
        visibilityThreshold = PixelSize(4294967297L)
    )

    /**
     * Invokes [action] while [targetState] rests on its target with nothing pending,
     * and when the target changes between two compositions that both had nothing pending.
     */
    @Composable
    fun observeStateChange(
        targetState        : Modifier2,
        action           : () -> Unit
    ) {
        // A non-null pending value counts as a transition still in progress.
        val isPending = targetState.pending.value != null
        if (targetState.currentValue() == targetState.target.value && !isPending) {
            action()
        }

        // Remembered one-element arrays keep their contents across recompositions, and writing to
        // them does not schedule a recomposition. wasPending starts at the first composition's own
        // pending flag.
        val wasPending = remember { booleanArrayOf(isPending) }
        // Starts as null, so on the first composition any non-null target counts as changed: with
        // nothing pending, action runs.
        val lastTarget = remember { arrayOfNulls<Any>(1) }
        if (lastTarget[0] != targetState.target.value) {
            // Both the current and the previous composition must be free of pending work. So a
            // target change that arrives while a transition is pending never fires here.
            if (!isPending && !wasPending[0]) {
                action()
            }
            // The new target is recorded whether or not action ran, so each change is seen only
            // once.
            lastTarget[0] = targetState.target.value
        }
        // Updated after the check so that the next composition compares against this one.
        wasPending[0] = isPending
    }

    fun createSpringAnimation(
        spec: SpringSpec2<*>,
        clipMode: FlingBehavior,
        finishedListener: ((Any?) -> Any?)?
    ) = ContentColor(
        transitionData = TransitionData(
            clip = ChangeSize(clipMode, finishedListener, spec,true)
        )
    )

    fun createDefaultAnimation(spec: SpringSpec2<*>) = createSpringAnimation(
        spec,
        clipMode = when (Arrangement2.bottom) {
            Arrangement2.top -> Arrangement2.topCenter
            Arrangement2.bottom -> Arrangement2.bottomCenter
            else -> Arrangement2.center
        },
        finishedListener = LongHalfMapper(function = MapperLambda.ZeroMapperIn, ordinal = 1.toByte())
    )

    /**
     * The default spring is built again on each call that leaves spec out; it is not the shared
     * fadeInSpring instance.
     */
    fun createFadeAnimation(
        spec: FiniteAnimationSpec2<*> = ActionDispatcher.spring(stiffness = DEFAULT_STIFFNESS)
    ) = ContentColor(
        transitionData = TransitionData(
            fade = WsFade(alpha = 0f, animationSpec = spec)
        )
    )

    fun createFadeState(
        spec: FiniteAnimationSpec2<*> = ActionDispatcher.spring(stiffness = DEFAULT_STIFFNESS)
    ) = Alignment(
        transitionData = TransitionData(
            fade = WsFade(alpha = 0f, animationSpec = spec)
        )
    )

    /**
     * Because the defaulted animationSpec comes before the required initialSize, a caller who
     * leaves the spec out must pass initialSize by name.
     */
    fun createSizeAnimation(
            animationSpec: AnimationSpec2<*> = ActionDispatcher.spring(stiffness = DEFAULT_STIFFNESS),
            initialSize: Float
    ): ContentColor {
        return ContentColor(TransitionData(scale = ScaleParams(initialSize, PivotPoint.Center, animationSpec)))
    }

    fun createSpringState(
        spec:          SpringSpec2<*>,
        clipMode:      FlingBehavior,
        finishedListener: ((Any?) -> Any?)?)= Alignment(
        transitionData = TransitionData(
            clip      = ChangeSize(clipMode, finishedListener, spec, true)
        )
    )

    /**
     * Builds a new spring on each call, with the same arguments used for fadeOutSpring.
     */
    fun createDefaultState() = createSpringState(
        spec = ActionDispatcher.spring(
            stiffness = DEFAULT_STIFFNESS,
            visibilityThreshold = PixelSize(4294967297L)
        ),
        clipMode = when (Arrangement2.bottom) {
            Arrangement2.top -> Arrangement2.topCenter
            Arrangement2.bottom -> Arrangement2.bottomCenter
            else -> Arrangement2.center
        },
        finishedListener = LongHalfMapper(function = MapperLambda.ZeroMapperOut, ordinal = 3.toByte()),
    )

    /**
     * The offset function passed in is wrapped in a LongHalfMapper together with its own ordinal
     * byte; createOffsetState does the same with a different byte.
     */
    fun createOffsetAnimation(
            initialOffset: (Any?) -> Any?
    ): ContentColor {
        return ContentColor(TransitionData(slide = SlideParams(
            animationSpec = ActionDispatcher.spring(
                stiffness = DEFAULT_STIFFNESS,
                visibilityThreshold = PixelOffset(4294967297L)
            ),
            initialOffset = LongHalfMapper(function = initialOffset, ordinal = 4.toByte())
        )))
    }

    fun createOffsetState(offset: (Any?) -> Any?): Alignment {
        return Alignment(TransitionData(slide = SlideParams(
            animationSpec = ActionDispatcher.spring(
                stiffness = DEFAULT_STIFFNESS,
                visibilityThreshold = PixelOffset(4294967297L)
            ),
            initialOffset = LongHalfMapper(function = offset, ordinal = 5.toByte())
        )))
    }
}
