/*
 * A layout node that pads its child by window insets. onAttach looks up the view's shared
 * ViewInsetsState, attaches to it and derives insets through insetsProvider, invalidating only
 * when they change. onDetach releases the view's hooks once the shared count drops to zero.
 * measure shrinks the constraints by the insets not yet consumed, measures the child and places it
 * offset by the left and top amounts.
 */
package unnamed

class WindowInsetsModifierNode : TreeNode(), MeasureNode {
    var insets: PainterValue? = null
    /**
     * Must be assigned before onAttach; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var insetsProvider: (ViewInsetsState) -> PainterValue
    var attachedInsets: ViewInsetsState? = null
    override fun onAttach() {
        val view = BorderModifiers.viewOf(this)
        val newAttachedInsets = InsetsRegistry.forView(view)
        newAttachedInsets.attach(view)
        val newInsets = insetsProvider(newAttachedInsets)
        if (newInsets != insets) {
            insets = newInsets
            invalidateInsets()
        }
        attachedInsets = newAttachedInsets
        super.onAttach()
    }

    override fun onDetach() {
        val view = BorderModifiers.viewOf(this)
        val insets = attachedInsets
        // Each detach decrements the shared count; the view's listener, callback and attach-state
        // listener are removed only once it reaches zero.
        if (insets != null && --insets.attachCount == 0) {
            ViewHooks.setListener(view, null)
            ViewCallbacks.setCallback(view, null)
            view.removeOnAttachStateChangeListener(insets.attachListener)
        }
        super.onDetach()
    }

    override fun combine(id: PainterValue): MaxCombinedMeasurer {
        return MaxCombinedMeasurer(id, insets)
    }

    override fun invalidateInsets() {
        super.invalidateInsets()
        ClipModifiers.invalidateLayout(this)
    }

    override fun measure(scope: MeasuringScope, measurable: MeasureInput, constraints: Long): LayoutResult {
        // Only insets not consumed by outer nodes apply: a total left of 24 with 8 consumed gives
        // an insetLeft of 16.
        val insetLeft = totalInsets.left(
            scope,
            scope.layoutDirection,
        ) - consumedInsets.left(
            scope,
            scope.layoutDirection,
        )
        val insetTop = totalInsets.top(scope) - consumedInsets.top(scope)
        val insetRight = totalInsets.right(
            scope,
            scope.layoutDirection,
        ) - consumedInsets.right(
            scope,
            scope.layoutDirection,
        )
        val insetBottom = totalInsets.bottom(scope) - consumedInsets.bottom(scope)
        val horizontal = insetLeft + insetRight
        val vertical = insetTop + insetBottom
        val placeable =
            measurable.measure(
                ConstraintsMath.offset(
                    constraints,
                    -horizontal,
                    -vertical,
                ),
            )
        // The reported size is the child's size plus the insets, clamped to the constraints; a
        // child 100 px wide with a horizontal of 32 reports 132 when the constraints allow it.
        return MeasuringScope.layout(
            scope,
            ConstraintsMath.constrainWidth(
                placeable.width + horizontal,
                constraints,
            ),
            ConstraintsMath.constrainHeight(
                placeable.height + vertical,
                constraints,
            ),
            OffsetPlacement(
                insetLeft,
                insetTop,
                placeable,
            ),
        )
    }
}
