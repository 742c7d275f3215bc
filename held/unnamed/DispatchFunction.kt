/*
 * Packs many small single-argument callbacks into one Function1 class: the kind byte picks a
 * branch in invoke, which casts the captured target and the argument to the types that branch
 * expects. Each branch then either causes an effect and returns Unit, or returns a computed value
 * or a predicate result. A kind paired with the wrong target or argument type fails with
 * ClassCastException at those casts. The secondary constructor builds the kind 25 form, whose
 * target is another DispatchFunction that receives node payloads.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.AudioTrack
import android.view.MotionEvent
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.sequences.`SequencesKt___SequencesKt$minus$2`
import kotlin.text.`MatcherMatchResult$groups$1`
import kotlinx.coroutines.tasks.TasksKt

/**
 * Single-argument function whose behaviour is selected by [kind]; [target] is the captured value.
 */
class DispatchFunction(val kind: Byte, val target: Any?) : Function1<Any?, Any?> {

    /**
     * Builds the kind 25 form, in which the given DispatchFunction becomes the target that later
     * receives each matching node's payload.
     */
    constructor(target: DispatchFunction, marker: TraversalMarker?) : this(25, target)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(arg: Any?): Any? {
        // Kinds 0 to 28 each have their own branch; any other byte, negatives included, falls
        // through to the TypeReference branch. Branches that only cause effects return Unit, so a
        // caller that needs a value must use a kind that returns one.
        return when (kind.toInt()) {
            0 -> {
                val player = target as TrackPlayer
                val track = arg as AudioTrack?
                synchronized(player.lock) {
                    player.track = track
                }
                Unit
            }
            1 -> {
                // only the low 32 bits of the packed value are passed on
                (target as IntSink).update(((arg as PackedSize).packedValue and 0xffffffffL).toInt())
                Unit
            }
            2 -> `MatcherMatchResult$groups$1`.b(target as `MatcherMatchResult$groups$1`, arg as Int?)
            3 -> {
                (target as AtomicLong).addAndGet(arg as Long)
                Unit
            }
            4 -> {
                val parser = target as ResponseParser
                val result = arg as FetchResult
                var payload: ResponsePayload? = null
                // Only a successful result has its body read and decoded; otherwise null is
                // returned without touching the body.
                if (result.successful) {
                    val codec = parser.codec
                    val text = result.body.string()
                    payload = codec.decode(ResponsePayload.Companion.serializer() as DecodeStrategy, text) as ResponsePayload?
                }
                payload
            }
            5 -> {
                // Predicate that is true when the entry's key == the captured key; a null captured
                // key matches only entries whose key is null.
                val key = target as CacheKey?
                (arg as HttpCacheEntry).key == key
            }
            6 -> {
                val manager = target as AudioManager?
                val steps = arg as Int
                // Any positive step count raises the music stream by one step, and zero or a
                // negative count lowers it by one step, showing the system volume UI; a null
                // manager does nothing.
                manager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, if (steps > 0) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                Unit
            }
            7 -> {
                val source = target as ItemSource
                val holder = arg as ItemHolder
                holder.items = source.items
                Unit
            }
            8 -> {
                val renderer = target as TrackRenderer
                val track = arg as AudioTrack?
                synchronized(renderer.lock) {
                    renderer.track = track
                }
                Unit
            }
            9 -> {
                val descriptor = target as ElementDescriptor
                val index = arg as Int
                // Joins the element's name and its descriptor's name, so an element named id whose
                // descriptor name is Int yields "id: Int".
                descriptor.elementName(index) + ": " + descriptor.elementAt(index).name()
            }
            10 -> {
                val source = target as ContentSource
                // The scope argument is only cast and never used; each call returns a new wrapper
                // around the captured source.
                arg as ContentScope
                ContentWrapper(source)
            }
            11 -> {
                val node = target as TouchNode
                val event = arg as MotionEvent?
                (node.touchCallback() as MotionCallback).invoke(event)
                Unit
            }
            12 -> {
                val replacements = target as Replacements
                val result = arg as MatchResult
                // The lookup key is the match lowercased with Locale.ROOT, so the device locale
                // does not change it: a match "Foo" is looked up as "foo", and with no entry the
                // original "Foo" is returned unchanged.
                val replacement = replacements.table[result.value.lowercase(Locale.ROOT)] as String?
                replacement ?: result.value
            }
            13 -> {
                (target as ItemHandler).handle(arg as HandledItem?)
                Unit
            }
            14 -> {
                val holder = target as StateHolder
                holder.state = arg as HeldState
                Unit
            }
            15 -> {
                val selector = target as TextSelector
                val gesture = arg as PressGesture
                val position = gesture.position
                val state = selector.owner as EditState
                var handled = true
                // Selection on press requires an active state, non-empty text and laid-out
                // coordinates; if any of these is missing, the gesture is left unconsumed.
                if (state.isActive() && state.currentValue().annotated.text.length != 0 && state.layout?.coordinates() != null) {
                    selector.select(state.currentValue(), position, false, SelectMode.ON_PRESS)
                } else {
                    handled = false
                }
                if (handled) {
                    gesture.consume()
                }
                Unit
            }
            16 -> `SequencesKt___SequencesKt$minus$2`.a(target as Array<Any?>?, arg)
            17 -> {
                val filter = target as ScoreFilter
                val item = arg as ScoredItem
                // The threshold is inclusive, so a score equal to minScore passes.
                item.score >= filter.minScore
            }
            18 -> (target as KeyLookup).lookup(KeyEncoding.encode((arg as CacheKey).value()))
            19 -> {
                val key = target as NodeKey?
                (arg as KeyedNode).key == key
            }
            20 -> {
                val anchor = target as TimedAnchor
                val event = arg as TimedEvent
                // The window is symmetric and inclusive: with the anchor at 10000, events at 6000
                // and 14000 match, and one at 14001 does not.
                Math.abs(event.timestamp - anchor.timestamp) <= 4000L
            }
            21 -> {
                val callback = target as PairCallback
                // The raw value goes through the primary converter, while the state value is
                // passed on as it is.
                val converter = Converters.primary
                val change = arg as ValueChange
                callback.invoke(change.state.value, converter.convert.invoke(change.raw))
                Unit
            }
            22 -> TasksKt.b(target as CancellationSource?, arg as Throwable?)
            23 -> {
                val drawable = target as Drawable
                val scope = arg as CanvasDrawScope
                // Bounds start at the origin and take the draw size, with each float truncated
                // toward zero, so a size of 100.9 by 50.2 gives bounds of 100 by 50.
                val canvas = scope.drawContext().canvas()
                // width and height are packed as float bits in the high and low 32 bits
                drawable.setBounds(0, 0, Float.fromBits((scope.packedSize() shr 32).toInt()).toInt(),
                    Float.fromBits((0xffffffffL and scope.packedSize()).toInt()).toInt())
                drawable.draw(CanvasInterop.nativeCanvas(canvas))
                Unit
            }
            24 -> {
                // The captured scope, which may be null, is passed to the function argument, and
                // that function's return value is dropped.
                val scope = target as BuildScope?
                (arg as (Any?) -> Any?).invoke(scope)
                Unit
            }
            25 -> {
                val visitor = target as DispatchFunction
                val node = arg as TraversalNode?
                var found: Boolean? = null
                // Only a context menu data node is accepted: its payload goes to the wrapped
                // visitor and true is returned. Any other node, null included, is reported through
                // illegalState, and null comes back only if that call returns.
                if (node is ContextMenuDataNode) {
                    visitor.invoke(node.payload)
                    found = true
                } else {
                    ErrorReporting.illegalState("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
                }
                found
            }
            26 -> {
                val owner = target as ContentOwner?
                var entry = arg as ContentEntry
                // Pending text or link content with no owner yet gets a copy bound to the captured
                // owner, while content that already has an owner, or any other content, leaves the
                // entry unchanged. The text case returns at once, and the link case falls through
                // to the shared return.
                val content = entry.content as EntryContent?
                if (content is PendingTextContent) {
                    if (content.owner == null) {
                        val text = content.text
                        return ContentEntry.copyWith(entry, PendingTextContent(text, owner), 0, 14)
                    }
                }
                if (content is PendingLinkContent) {
                    if (content.owner == null) {
                        val text = content.text
                        entry = ContentEntry.copyWith(entry, PendingLinkContent(text, owner), 0, 14)
                    }
                }
                entry
            }
            27 -> {
                val receiver = target as PropertyReceiver?
                val value = (arg as AutofillInput).value
                var toggle: Boolean? = null
                // Only toggle values produce a state; any other input returns false and sets
                // nothing.
                if (value.isToggle) {
                    toggle = value.toggleValue
                }
                if (toggle != null) {
                    val state = if (toggle) ToggleValue.On else ToggleValue.Off
                    val key = NodeProperties.toggleState
                    val property = PropertyDelegates.properties[26]
                    // Stores On for true and Off for false under the toggle state key; a null
                    // receiver throws here whenever a toggle value is present.
                    receiver!!.set(key, state)
                    true
                } else {
                    false
                }
            }
            // Ignores the input and returns a new action of kind 3 bound to the captured target.
            28 -> {
                val actionTarget = target as ActionTarget?
                arg as ActionInput?
                DispatchAction(3, actionTarget)
            }
            else -> TypeReference.a(target as TypeReference?, arg as KTypeProjection?)
        }
    }
}
