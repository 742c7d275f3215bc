/*
 * Packs nine unrelated callbacks into one Function1 whose kind picks the branch in invoke. Each
 * branch casts first, second and third to its own types, so the values passed in must match what
 * that branch expects for that kind. The two secondary constructors fix kind to 2 and 4 and do not
 * store their extra arguments. Most branches return Unit, but 5 returns a LifecycleObserver and 6
 * returns either a LifecycleObserver or null.
 */
package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/** Small callbacks; [kind] selects which one [invoke] runs. */
class TaskLambda3(val first: Any?, val second: Any?, val third: Any?,
        val kind: Byte) : Function1<Any?, Any?> {

    /**
     * The animation argument is not kept; only first, second and third are stored.
     */
    constructor(first: CacheScopeRef, animation: ScrollAnimationState, second: Job, third: ScrollScope) :
            this(first, second, third, 2)

    /**
     * The flag argument is not kept.
     */
    constructor(first: MutableState<*>, second: ArrayList<*>, third: List<*>, flag: Boolean) :
            this(first, second, third, 4)

    override fun invoke(p0: Any?): Any? {
        when (kind.toInt()) {
            // Syncs the entry into the state, then clamps its value. When clamping changes it, the
            // clamped value goes into both value states, the entry's animation is cancelled, and
            // the shared flag is set to true for the caller.
            0 -> {
                val e = first as AnimatedValueState
                val n = second as AnimatedValue
                val o = third as Ref.BooleanRef
                val p = p0 as Entry<*>
                Animator.syncState(p, e.state)
                val v = p.valueState
                val interpolatedValue = e.clampValue(v.value)
                if (interpolatedValue != v.value) {
                    e.state.valueState.value = interpolatedValue
                    n.valueState.value = interpolatedValue
                    p.cancelAnimation()
                    o.element = true
                }
            }
            // Stores the selection and its text. The text callback runs only when the text differs
            // from the one stored before: a stored "a" followed by a selection with text "a" calls
            // nothing.
            1 -> {
                val e = first as ((String) -> Unit)
                val n = second as MutableState<SelectedItem?>
                val o = third as MutableState<String>
                val p = p0 as SelectedItem
                n.value = p
                val sameID = o.value == p.content.text
                val t = p.content
                o.value = t.text
                if (!sameID) e(t.text)
            }
            // Scrolls by the delta, with its sign flipped when the direction is not positive. The
            // job is cancelled if less was consumed than requested, compared by magnitude: a
            // request of 10 with 4 consumed cancels, and 10 with 10 does not.
            2 -> {
                val e = first as CacheScopeRef
                val n = second as Job
                val o = third as ScrollScope
                val p = p0 as Float
                val sign = if (e.positiveDirection) 1f else -1f
                val deltaToConsume = sign * p
                val logic = e.scrollLogic
                val scrollOffset = logic.reverseIfNeeded(logic.toOffset(deltaToConsume))
                val target = o.logic
                val deltaPixelsConsumed = logic.toFloat(logic.reverseIfNeeded(
                        target.dispatchScroll(target.scrollScope, scrollOffset, 1))) * sign
                if (Math.abs(deltaPixelsConsumed) < Math.abs(p)) {
                    n.cancel("Scroll animation cancelled because scroll was not consumed ($deltaPixelsConsumed < $p)")
                }
            }
            // Draws at most one highlight and then the text, but only when a layout result exists.
            // The highlight range wins, then the composition range, then the selection. Each
            // range's ends are mapped through the binder, and nothing is drawn when the mapped
            // ends are equal.
            3 -> {
                @Suppress("UNCHECKED_CAST")
                val e = first as Quiz<Any?>
                val n = (second as SelectedItem).selection
                val o = third as DefaultBinder
                val p = p0 as DrawScope2
                val record = e.layoutResult()
                if (record != null) {
                    val canvas = p.drawContext().canvas()
                    val outlineScale = (e.highlightRange.value as ValueHolder).packed
                    val outlineColor = (e.compositionRange.value as ValueHolder).packed
                    val layout = record.layout
                    val paragraph = layout.paragraph
                    val input = layout.input
                    val paint = e.selectionPaint
                    val size = e.selectionColor
                    if (!ValueHolder.isCollapsed(outlineScale)) {
                        paint.setColor(size)
                        val ff = o.mapOffset(ValueHolder.min(outlineScale))
                        val wantedSize = o.mapOffset(ValueHolder.max(outlineScale))
                        if (ff != wantedSize) {
                            canvas.drawPath(layout.pathForRange(ff, wantedSize), paint)
                        }
                    } else if (!ValueHolder.isCollapsed(outlineColor)) {
                        // The composition highlight uses the text color at a fifth of its alpha,
                        // so an alpha of 1.0 becomes 0.2; the default color is used when the color
                        // is unset.
                        val color = input.style.color()
                        // 16L stands for an unset color
                        val baseColor = if (color != 16L) ColorUtil(color) else null
                        val baseColorArgb = baseColor?.value ?: ColorUtil.DEFAULT
                        paint.setColor(ColorUtil.withAlpha(baseColorArgb,
                                ColorUtil.alpha(baseColorArgb) * 0.2f))
                        val ff = o.mapOffset(ValueHolder.min(outlineColor))
                        val wantedSize = o.mapOffset(ValueHolder.max(outlineColor))
                        if (ff != wantedSize) {
                            canvas.drawPath(layout.pathForRange(ff, wantedSize), paint)
                        }
                    } else if (!ValueHolder.isCollapsed(n)) {
                        paint.setColor(size)
                        val ff = o.mapOffset(ValueHolder.min(n))
                        val wantedSize = o.mapOffset(ValueHolder.max(n))
                        if (ff != wantedSize) {
                            canvas.drawPath(layout.pathForRange(ff, wantedSize), paint)
                        }
                    }
                    // The clip applies only when the text overflows visually and the overflow mode
                    // is not 3.
                    val surfaceMatrix = layout.hasVisualOverflow() && input.overflow != 3
                    if (surfaceMatrix) {
                        // clip to the laid-out size, rebuilt as a packed float pair
                        val packedSize = layout.size
                        // The packed size holds width in the high 32 bits and height in the low 32
                        // bits. They are rebuilt as float bit patterns in the same order, so 100
                        // by 50 becomes the raw bits of 100f and 50f.
                        val width = (packedSize shr 32).toInt().toFloat()
                        val height = (packedSize and 0xffffffffL).toInt().toFloat()
                        val bounds = RectUtil.fromOffsetAndSize(0L,
                                (height.toRawBits().toLong() and 0xffffffffL) or (width.toRawBits().toLong() shl 32))
                        canvas.save()
                        DrawCanvas.clipRect(canvas, bounds)
                    }
                    val spanStyle = input.style.spanStyle
                    val decoration = spanStyle.decoration ?: DecorationStyle.NONE
                    val foreground = spanStyle.foreground
                    val shadow = spanStyle.shadow ?: ShadowStyle.NONE
                    val drawStyle = spanStyle.drawStyle ?: NoneStyle.DEFAULT
                    // The finally block restores the canvas whenever it was saved, even if
                    // painting throws.
                    try {
                        val brush = foreground.brush()
                        val unspecified = UnspecifiedForeground.INSTANCE
                        // Alpha and color come from the foreground unless it is the unspecified
                        // instance, which uses 1.0 alpha or the default color.
                        if (brush != null) {
                            BrushTextPainter.paint(paragraph, canvas, brush,
                                    if (foreground !== unspecified) foreground.alpha() else 1.0f,
                                    shadow, decoration, drawStyle)
                        } else {
                            TextParagraph.paint(paragraph, canvas,
                                    if (foreground !== unspecified) foreground.color() else ColorUtil.DEFAULT,
                                    shadow, decoration, drawStyle)
                        }
                    } finally {
                        if (surfaceMatrix) {
                            canvas.restore()
                        }
                    }
                }
            }
            // Marks the renderer active while it renders all of n and then all of o, in that
            // order. The value is then read and the result thrown away.
            4 -> {
                val e = first as MutableState<*>
                val n = second as ArrayList<*>
                val o = third as List<*>
                val p = p0 as TimelineRenderer
                p.active = true
                for (i in 0 until n.size) (n[i] as TimelineEvent).render(p)
                for (i in 0 until o.size) (o[i] as TimelineEvent).render(p)
                p.active = false
                e.value
            }
            // Adds a binding for n and o to e's lifecycle and returns an observer holding e, the
            // binding and the ref they share.
            5 -> {
                val e = first as LifecycleOwner
                val n = second as LifecycleOwner2
                val o = third as ((Any?) -> Unit)
                val p = p0 as Info
                val ref = Ref.ObjectRef<Any?>()
                val binding = LifecycleBinding(n, ref, o)
                e.lifecycle().addObserver(binding)
                return LifecycleObserver(e, binding, ref, 0)
            }
            // A key already in entries fails the check and returns null. Otherwise the key is
            // taken out of pending, mapped to o, and returned wrapped in an observer with tag 1.
            6 -> {
                val e = first as ObserverRegistry
                val n = second
                val o = third as ObserverValue
                val p = p0 as Info
                val oe = e.entries
                if (oe.containsKey(n)) {
                    StateChecks.fail("Key ", n, " was used multiple times ")
                    return null
                }
                e.pending.remove(n)
                oe.put(n, o)
                return LifecycleObserver(e, n, o, 1)
            }
            // The listener is called first and the channel is closed next with the same cause. The
            // drain that follows passes each item still buffered to o along with that cause.
            7 -> {
                val e = first as CloseListener
                val n = second as ChannelHost2
                val o = third as NodeSetter
                val p = p0 as Throwable?
                e.invoke(p)
                val channel = n.channel
                channel.close(p)
                // Process the remaining buffered events
                while (true) {
                    val item = channel.tryReceive().getOrNull() ?: break
                    o.invoke(item,
                            p)
                }
            }
            else -> {
                // The edits are applied to e. The result is pushed to the input session if one is
                // set, and then passed to n.
                val e = first as ComparatorHolder
                val n = second as ((Any) -> Unit)
                val o = third as Ref.ObjectRef<*>
                @Suppress("UNCHECKED_CAST")
                val p = p0 as List<Any>
                val item = o.element as InputSession?
                val newItem = e.applyEdits(p)
                item?.updateState(null, newItem)
                n(newItem)
            }
        }
        return Unit
    }
}
