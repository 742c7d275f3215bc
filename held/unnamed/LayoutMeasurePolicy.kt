/*
 * Measures a text field's paragraph, reusing the previous paragraph when none of its layout inputs
 * changed and laying it out again otherwise. The previous result is read from state outside
 * snapshot observation. A changed result is published back to state, reported to onLayout and
 * TextFieldHelpers, and may start a scroll reset. State must already hold intrinsics before
 * maxIntrinsicWidth or a fresh layout runs, or error() throws. Each measure also stores a line
 * offset and returns baselines rounded to whole pixels.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LayoutMeasurePolicy2(
    val state: Stream,
    val density: FlagHolder,
    val textLayout: TextLayout,
    val coroutineScope: CoroutineScope,
    val onLayout: (TextLayoutResult) -> Unit,
    val layoutConstraints: SelectedItem,
    val scrollState: ScrollState,
    val density2: LayoutNodeRef,
    val overflowState: TaskList,
    val maxLines: Int,
) : MeasurePolicy {
    override fun maxIntrinsicWidth(
        intrinsicMeasureScope: IntrinsicMeasureScope,
        measurables: List<Any?>,
        height: Int
    ): Int {
        // The layout direction is set on the state before intrinsics are read, so the width
        // reflects the current direction; null intrinsics throw.
        val intrinsics = state.state.apply {
            updateLayoutDirection(intrinsicMeasureScope.layoutDirection)
        }.intrinsics
            ?: error("layoutIntrinsics must be called first")
        return intrinsics.maxIntrinsicWidth().ceilToInt()
    }

    override fun measure(
        density: Density,
        measurables: List<Any?>,
        constraints: Long
    ): MeasureResult {
        // Read the previous layout without recording the read in the current snapshot.
        val snapshot = Snapshots.currentSnapshot()
        // The observer is captured before the snapshot is made non-observable so the finally block
        // can restore it even if reading layoutResult throws.
        val readObserver = snapshot?.readObserver
        val nonObservable = Snapshots.makeCurrentNonObservable(snapshot)
        val previousProxy = try {
            state.layoutResult
        } finally {
            Snapshots.restoreNonObservable(snapshot, nonObservable, readObserver)
        }

        val previousResult = previousProxy?.value

        val saveLayoutState = state.state
        val layoutDirection = density.layoutDirection
        val saveSoftwrap = saveLayoutState.softWrap

        val previousInput = previousResult?.input
        val previousParagraph = previousResult?.paragraph

        // Reuse requires every paragraph input to match and the previous layout to have used the
        // fixed maxLines Int.MAX_VALUE and overflow 1 that this policy lays out with. Min width
        // must always match; max width and height only matter when soft wrap is on, since without
        // wrapping the paragraph does not depend on them.
        val newLayoutResult =
            if (previousInput != null && previousParagraph != null &&
                !previousParagraph.intrinsics.isStale() &&
                previousInput.track == saveLayoutState.track &&
                previousInput.textStyle.hasSameLayoutAttributes(saveLayoutState.textStyle) &&
                previousInput.spans == saveLayoutState.spans &&
                previousInput.maxLines == Int.MAX_VALUE &&
                previousInput.softWrap == saveSoftwrap &&
                previousInput.overflow == 1 &&
                previousInput.layoutNode == saveLayoutState.layoutNode &&
                previousInput.layoutDirection == layoutDirection &&
                previousInput.placeholders == saveLayoutState.placeholders &&
                Constraints.getMinWidth(constraints) == Constraints.getMinWidth(previousInput.constraints) &&
                (!saveSoftwrap ||
                    Constraints.getMaxWidth(constraints) == Constraints.getMaxWidth(previousInput.constraints) &&
                    Constraints.getMaxHeight(constraints) == Constraints.getMaxHeight(previousInput.constraints))
            ) {
                // Nothing that affects the paragraph changed: reuse it under the new constraints.
                val paragraphWidth = previousParagraph.width.ceilToInt()
                // Width goes in the high 32 bits and height in the low 32; width 120 and height 40
                // pack as (120 shl 32) or 40.
                val paragraphHeight = previousParagraph.height.ceilToInt()
                TextLayoutResult(
                    TextLayoutInput(
                        previousInput.track,
                        saveLayoutState.textStyle,
                        previousInput.spans,
                        previousInput.maxLines,
                        previousInput.softWrap,
                        previousInput.overflow,
                        previousInput.layoutNode,
                        previousInput.layoutDirection,
                        previousInput.placeholders,
                        constraints
                    ),
                    previousParagraph,
                    ConstraintUtils.constrain(
                        constraints,
                        (paragraphHeight.toLong() and 0xffffffffL) or (paragraphWidth.toLong() shl 32)
                    )
                )
            } else {
                saveLayoutState.updateLayoutDirection(layoutDirection)
                val minWidth = Constraints.getMinWidth(constraints)
                var maxWidth = Int.MAX_VALUE
                if (saveSoftwrap && Constraints.getHasBoundedWidth(constraints)) {
                    maxWidth = Constraints.getMaxWidth(constraints)
                }

                // With a width range, the paragraph takes its intrinsic width within that range.
                if (minWidth != maxWidth) {
                    val widthIntrinsics = saveLayoutState.intrinsics
                        ?: error("layoutIntrinsics must be called first")
                    // Example: constraints 0..300 with soft wrap and an intrinsic width of 180.2
                    // give maxWidth 181; when minWidth equals maxWidth, such as a fixed 200, this
                    // step is skipped and that width is used as is.
                    maxWidth = widthIntrinsics.maxIntrinsicWidth().ceilToInt().coerceIn(minWidth, maxWidth)
                }

                val intrinsics = saveLayoutState.intrinsics
                    ?: error("layoutIntrinsics must be called first")

                // Min width and height are 0 here; the incoming constraints are applied only when
                // the paragraph size is passed through ConstraintUtils.constrain below.
                val constraint = TextFieldHelpers.createConstraints(0, maxWidth, 0, Constraints.getMaxHeight(constraints))

                val paragraph = ParagraphLayout(
                    intrinsics,
                    constraint,
                    Int.MAX_VALUE,
                    1,
                )

                val calculatedSize = ConstraintUtils.constrain(
                    constraints,
                    (paragraph.width.ceilToInt().toLong() shl 32) or (paragraph.height.ceilToInt().toLong() and 0xffffffffL),
                )

                TextLayoutResult(
                    TextLayoutInput(
                        saveLayoutState.track,
                        saveLayoutState.textStyle,
                        saveLayoutState.spans,
                        Int.MAX_VALUE,
                        saveLayoutState.softWrap,
                        1,
                        saveLayoutState.layoutNode,
                        layoutDirection,
                        saveLayoutState.placeholders,
                        constraints
                    ),
                    paragraph,
                    calculatedSize
                )
            }

        val packedSize = newLayoutResult.size
        // Width comes from the high 32 bits and height from the low 32, the reverse of the packing
        // above.
        val (realWidth, realHeight, result) =
            Triple((packedSize shr 32).toInt(), (packedSize and 0xffffffffL).toInt(), newLayoutResult)
        result.paragraph.intrinsics.isStale()

        // Only a changed result is published, and the new proxy keeps the previous proxy's
        // coordinates.
        if (previousResult != result) {
            val proxy = TextLayoutProxy(result, previousProxy?.coordinates)
            state.layoutResultState.value = proxy
            state.isLayoutStale = false

            // this.density is the FlagHolder field; the density parameter of measure shadows it
            // everywhere else in this method.
            val flags = this.density
            if (flags.isEnabled() &&
                flags.isEditable() &&
                (textLayout as TextLayoutImpl).isActive() &&
                state.startHandle.value.isCollapsed &&
                state.endHandle.value.isCollapsed &&
                state.isFocused()
            ) {
                // The text changed since the previous layout.
                if (previousResult?.input?.track != result.input.track) {
                    val tasks = overflowState
                    coroutineScope.launch {
                        flags.resetScroll(tasks)
                    }
                }
            }
            onLayout(result)
            TextFieldHelpers.onLayoutChanged(state, layoutConstraints, scrollState)
        }

        val offset = if (maxLines == 1) result.paragraph.lineLeft(0).ceilToInt() else 0
        this.density2.toDp(offset).also {
            state.lineOffset.value = it
        }

        // Baselines are rounded to the nearest pixel; the placement block is empty, so nothing is
        // placed.
        return density.layout(
            realWidth, realHeight, mapOf(
                AlignmentLines.firstBaseline to Math.round(result.firstBaseline),
                AlignmentLines.lastBaseline to Math.round(result.lastBaseline)
            ),
            {

            },
        )
    }
}
