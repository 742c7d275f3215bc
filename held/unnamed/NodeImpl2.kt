/*
 * Turns navigation key events into focus moves, measures its child with its RulerBlock attached,
 * and forwards bring-into-view requests to the owner view. moveFocusForKey maps a matched key to a
 * FocusDirection, then tries the active focus target, then the focus owner's moveFocus, and then
 * the platform FocusFinder before exiting focus.
 */
package unnamed

import android.graphics.Rect
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

class NodeImpl2(val owner: NodeFactory) : Node(), Resolvable,
    KeyInputModifierNode, LayoutAwareNode, RemeasurementAware, Focusable {

    /**
     * Passed to layout in measure so the measure result carries these rulers.
     */
    val rulers = RulerBlock(1, this)

    override val key: Any
        get() = "androidx.compose.ui.layout.WindowInsetsRulers"

    override fun moveFocusForKey(event: KeyEvent): Boolean {
        val metaId = event.getKeyMetaId()
        // Map navigation keys to focus directions
        val focusRequest: FocusDirection? = when {
            KeyCode.matches(metaId, MediaUtil.getTimingBase()) -> FocusDirection(2)
            KeyCode.matches(metaId, MediaUtil.getTimingFooter()) -> FocusDirection(1)
            KeyCode.matches(metaId, MediaUtil.getTimingStep()) -> if (event.shiftPressed()) {
                FocusDirection(2)
            } else {
                FocusDirection(1)
            }
            KeyCode.matches(metaId, MediaUtil.getTimingXXXLong()) -> FocusDirection(4)
            KeyCode.matches(metaId, MediaUtil.getTimingXXLong()) -> FocusDirection(3)
            KeyCode.matches(metaId, MediaUtil.getTimingExtra()) ||
            KeyCode.matches(metaId, MediaUtil.getTimingPulse()) -> FocusDirection(5)
            KeyCode.matches(metaId, MediaUtil.getTimingXLong()) ||
            KeyCode.matches(metaId, MediaUtil.getTimingFade()) -> FocusDirection(6)
            KeyCode.matches(metaId, MediaUtil.getTimingLong()) ||
            KeyCode.matches(metaId, MediaUtil.getTimingLabel()) ||
            KeyCode.matches(metaId, MediaUtil.getTimingDelay()) -> FocusDirection(7)
            KeyCode.matches(metaId, MediaUtil.getTimingShort()) ||
            KeyCode.matches(metaId, MediaUtil.getTimingHeader()) -> FocusDirection(8)
            else -> null
        }
        if (focusRequest != null) {
            val direction = focusRequest.value
            // Only events whose action type equals 2 move focus; any other action falls through
            // and returns false.
            if (event.keyActionType().intEquals(2)) {
                val f = owner
                val focused = (f.focusOwner as FocusOwnerImpl).activeFocusTarget()
                // When the active target exists, is active and canMoveTo allows the direction, the
                // event is consumed after the navigation sound, without calling moveFocus.
                if (focused != null && focused.isActive && f.canMoveTo(direction)) {
                    f.playNavigationSoundEffect(focusRequest, event.repeatCount > 0)
                    return true
                }
                val focusRect = f.embeddedViewFocusRect
                val result = (f.focusOwner as FocusOwnerImpl).moveFocus(
                    direction, focusRect,
                    ResultListener(3, focusRequest)
                )
                // A null result from moveFocus still consumes the event, but plays no sound.
                if (result == null) return true
                if (result) {
                    f.playNavigationSoundEffect(focusRequest, event.repeatCount > 0)
                    return true
                }
                // Fall back to the view system's focus search
                if (direction.isSimpleTier()) {
                    val searchDir = FocusKeys.toSearchDirection(direction) ?: View.FOCUS_FORWARD
                    val next = FocusFinder.getInstance().findNextFocus(
                        f.rootView as ViewGroup, f.view, searchDir
                    )
                    // If FocusFinder finds no other view, or returns the owner itself, focus
                    // leaves through exitTo and its result is returned; otherwise the method
                    // returns false.
                    if (next == null || next == f) {
                        return (f.focusOwner as FocusOwnerImpl).exitTo(direction)
                    }
                }
            }
        }
        return false
    }

    override fun onPreKeyEvent(event: KeyEvent): Boolean = false

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measureChild(constraints)
        return layout(placeable.width, placeable.height, emptyMap(), rulers, PlaceChildBlock(placeable, 0))
    }

    override suspend fun bringIntoView(request: CacheRequest, rect: Provider2) {
        // The request's offset shifts the bounds, which are then converted with toInt, truncating
        // fractional pixels.
        val offset = request.toOffset(0L)
        // Null bounds mean there is nothing to show, so no rectangle is requested.
        val bounds = rect.invoke()
        val translated = bounds?.translate(offset)
        if (translated != null) {
            val screenRect = Rect(
                translated.left.toInt(), translated.top.toInt(),
                translated.right.toInt(), translated.bottom.toInt()
            )
            owner.requestRectangleOnScreen(screenRect, false)
        }
    }

    override fun onLocalsChanged(messageBuilder: MessageBuilder) {}
}
