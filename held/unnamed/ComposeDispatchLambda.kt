/*
 * Holds two captured values and a kind byte, and on each call casts the captures and the two
 * arguments to the types that kind expects before running the matching branch. Most kinds are
 * composable bodies, where p0 is the UiComposer and p1 an Int of change flags. These either
 * forward to another composable with fresh flags, or check whether to run and otherwise skip the
 * group. The remaining kinds report item results, send a game message, fold a coroutine context
 * element, or turn a drag position into a fraction. Every branch except kind 11 returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.graphics.drawable.Drawable

import androidx.compose.ui.input.pointer.PointerInputEventHandler

import java.io.File

import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/** Runs one of several two-argument callbacks, chosen by [kind]. */
class ComposeDispatchLambda : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke: 0 through 22 each have their own branch, and any other value
     * falls to the drag branch at the end.
     */
    val kind: Byte
    /**
     * Each branch casts first and second to its own types, so a kind paired with captures of other
     * types throws ClassCastException when invoked, not when constructed.
     */
    val first: Any?
    val second: Any?

    constructor(first: ItemActions, second: () -> Unit) {
        // Fixes kind 6: first is the ItemActions whose onResult is always called, second the
        // callback run only after a true result.
        kind = 6
        this.first = first
        this.second = second
    }

    /**
     * Takes second before first, so callers must pass the captures in that order to match what the
     * branch for kind casts.
     */
    constructor(second: Any?, first: Any?, kind: Byte) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * The extra Int is accepted but not stored, so this constructor builds the same object as the
     * three-argument one.
     */
    constructor(second: Any?, first: Any?, extra: Int, kind: Byte) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    /**
     * The meaning of p0 and p1 depends on kind: a composer and flags, an index and an item, a
     * result flag and text, or a drag event and a Float.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // The node factory used when kinds 0 and 20 insert a new layout node.
        val factory = LayoutNodes.factory
        // The marker rememberedValue returns for a slot with nothing stored yet; it is compared by
        // identity, so a remembered null is still a stored value.
        val empty = SlotMarkers.empty
        return when (kind.toInt()) {
            0 -> {
                val function = second as () -> Unit
                val file = first as File
                val u = p0 as UiComposer
                val intValue = p1 as Int
                // The low two bits of the flags decide the call: p1 = 2 passes (0, false), while
                // p1 = 1 or 3 passes 1 and true.
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // Each rememberedValue call reads the next slot in order, so these remember
                    // blocks must keep their count and order across calls or each would read
                    // another's value.
                    var o2 = u.rememberedValue()
                    if (o2 === empty) {
                        o2 = FloatState(1.0f)
                        u.updateRememberedValue(o2)
                    }
                    val bb = o2 as FloatState
                    var o3 = u.rememberedValue()
                    if (o3 === empty) {
                        // The offset starts at packed 0L and lives in snapshot state, so handlers
                        // that write it cause readers to update.
                        o3 = SnapshotStates.mutableOf(OffsetValue(0L))
                        u.updateRememberedValue(o3)
                    }
                    val ut = o3 as ValueState
                    val c1 = ScaleElement.fillMax
                    val yp = ButtonComposable.background(c1, ColorUtil.baseColor, Log2.shape)
                    val unit = Unit
                    // The drag handler is rebuilt when function changes, so a new callback
                    // replaces the one the handler holds instead of a stale one being kept.
                    val f = u.changed(function)
                    var o4 = u.rememberedValue()
                    if (f || o4 === empty) {
                        o4 = PhotoDragHandler(bb, ut, function)
                        u.updateRememberedValue(o4)
                    }
                    // Keying pointerInput on Unit keeps the input handler in place across calls;
                    // the remembered handler decides what it captures.
                    val yp1 = PointerInputs.pointerInput(yp, unit, o4 as PointerInputEventHandler)
                    var o5 = u.rememberedValue()
                    if (o5 === empty) {
                        // Unlike the drag handler, this handler is built once and shares the same
                        // scale and offset state with it.
                        o5 = StateGestureHandler(bb, ut, 1)
                        u.updateRememberedValue(o5)
                    }
                    val yp2 = PointerInputs.pointerInput(yp1, unit, o5 as PointerInputEventHandler)
                    // A box policy aligned to the top start that holds the image.
                    val policy = BoxMeasure.policy(ComposeDefaults.topStart, false)
                    val hashCode = u.compoundKeyHash.hashCode()
                    val locals = u.currentLocals()
                    val yp4 = ComposeModifiers.materialize(u, yp2)
                    // Node emission runs in a fixed order: start the node, create or reuse it, set
                    // policy, locals, key hash and modifier, emit the content, then end(true).
                    // Changing this order breaks the node setup.
                    u.startReusableNode()
                    if (u.inserting) {
                        u.createNode(factory)
                    } else {
                        u.useNode()
                    }
                    NodeUpdater.set(u, policy, ComposeDefaults.setPolicy)
                    NodeUpdater.set(u, locals, ComposeDefaults.setLocals)
                    NodeUpdater.set(u, hashCode, ComposeDefaults.setKeyHash)
                    NodeUpdater.updateKeyHash(u)
                    NodeUpdater.set(u, yp4, ComposeDefaults.setModifier)
                    var o6 = u.rememberedValue()
                    if (o6 === empty) {
                        // The layer block reads the shared scale and offset, so gestures that
                        // change them move and scale the image without rebuilding it.
                        o6 = PhotoLayerBlock(bb, ut, 0)
                        u.updateRememberedValue(o6)
                    }
                    ImageFiles.image(
                        file, "Photo", LayerModifiers.graphicsLayer(c1, o6 as (Any?) -> Unit),
                        ImageScales.defaultScale, u, 1573296, 1976
                    )
                    u.end(true)
                } else {
                    // When skipping is allowed, the stored group is kept as is and none of the
                    // remember slots are touched.
                    u.skipToGroupEnd()
                }
                Unit
            }

            1 -> {
                val jb = second as PathMeasurer
                val d = first as LockedFlowCollectorHolder
                val intValue = p0 as Int
                val item = p1 as ItemHolder
                // An item whose key is already in seenKeys is dropped. Otherwise it is stored at
                // index p0 and a signal is sent with trySend, which does not suspend inside this
                // non-suspending call.
                if (!jb.seenKeys.contains(item.key)) {
                    d.put(intValue, item)
                    d.signals.trySend(Unit)
                }
                Unit
            }

            2 -> {
                val yp = second as Modifier3
                val function = first as (Any?, Any?) -> Unit
                val u = p0 as UiComposer
                p1 as Int
                // This forward ignores the value of p1 apart from its cast and passes
                // changedFlags(1); kinds 5, 7, 8, 9, 12, 13, 15, 17 and 21 follow the same
                // pattern.
                LayoutArrangements.contentBox(yp, function, u, Bundlet.changedFlags(1))
                Unit
            }

            3 -> {
                val cs1 = second as TextChipContent
                val ut = first as ValueState
                val u = p0 as UiComposer
                val intValue = p1 as Int
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // changedInstance compares by identity, so a new chip content object rebuilds
                    // the click action even if it is equal to the old one.
                    val h = u.changedInstance(cs1)
                    var o2 = u.rememberedValue()
                    if (h || o2 === empty) {
                        o2 = ChipAction(cs1, ut, 6)
                        u.updateRememberedValue(o2)
                    }
                    ImageContent.button(
                        o2 as () -> Unit, null, false, null, null, null,
                        ImageContent.chipContent, u, 805306368, 510
                    )
                } else {
                    u.skipToGroupEnd()
                }
                Unit
            }

            4 -> {
                val u = second as GameCallbacks
                val c1 = first as GameSession
                val intValue = p0 as Int
                val list = p1 as List<*>
                // For p0 = 3 and a two-element list, the text is "tell:3:" followed by both
                // elements, each formatted by ValueFormatter(14) and joined by ":". An empty list
                // gives "tell:3:".
                u.send.invoke(
                    c1.id,
                    "tell:" + intValue + ":" + list.joinToString(":", transform = ValueFormatter(14) as (Any?) -> CharSequence)
                )
                Unit
            }

            5 -> {
                val i = second as ChatMessage
                val s = first as String?
                val u = p0 as UiComposer
                p1 as Int
                ChatUiKt.message(i, s, u, Bundlet.changedFlags(1))
                Unit
            }

            6 -> {
                val i = first as ItemActions
                val function = second as () -> Unit
                val b = p0 as Boolean
                val booleanValue = b
                val s = p1 as String?
                i.onResult.invoke(b, s)
                // onResult always runs first; the follow-up callback runs only for a true result,
                // so a false result leaves the caller's state unchanged.
                if (booleanValue) {
                    function.invoke()
                }
                Unit
            }

            7 -> {
                val d = second as PairingCode
                val pl = first as IpodSkin
                val u = p0 as UiComposer
                p1 as Int
                LayoutArrangements.pairingCode(d, pl, u, Bundlet.changedFlags(1))
                Unit
            }

            8 -> {
                val eo = second as QrInvite
                val pl = first as IpodSkin
                val u = p0 as UiComposer
                p1 as Int
                LayoutArrangements.qrInvite(eo, pl, u, Bundlet.changedFlags(1))
                Unit
            }

            9 -> {
                val function = second as (Any?) -> Unit
                val yp = first as Modifier3
                val u = p0 as UiComposer
                p1 as Int
                AppImagePager.pager(Bundlet.changedFlags(1), u, yp, function)
                Unit
            }

            10 -> {
                val i = second as ItemActions
                val ut = first as ValueState
                val b = p0 as Boolean
                val booleanValue = b
                val s = p1 as String?
                i.onResult.invoke(b, s)
                if (booleanValue) {
                    // On success the shared state is cleared to null after onResult has run, so
                    // the handler sees the old value.
                    ut.value = null
                }
                Unit
            }

            // The only branch that returns a value of its own: it folds one context element using
            // the array and the index ref, and returns what CombinedContext.a gives.
            11 -> CombinedContext.a(
                second as Array<CoroutineContext>, first as Ref.IntRef, p0 as Unit,
                p1 as CoroutineContext.Element
            )

            12 -> {
                val oy = second as RowRenderer
                val ny = first as RowModel
                val u = p0 as UiComposer
                p1 as Int
                oy.render(ny, u, Bundlet.changedFlags(1))
                Unit
            }

            13 -> {
                val f = second as AudioHolder
                val item = first as AudioItem
                val u = p0 as UiComposer
                p1 as Int
                f.render(item, u, Bundlet.changedFlags(1))
                Unit
            }

            14 -> {
                val yw = second as ClosableResource
                val kx = first as Context3
                val u = p0 as UiComposer
                val intValue = p1 as Int
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The lazy loader is rebuilt only when the resource changes; otherwise the
                    // same lazy instance, and so the value already loaded, is reused.
                    val f = u.changed(yw)
                    var o2 = u.rememberedValue()
                    if (f || o2 === empty) {
                        o2 = Lazies.lazy(ResourceLoader(18, yw))
                        u.updateRememberedValue(o2)
                    }
                    // Reading value runs the loader the first time and returns the cached state on
                    // later calls.
                    ResourceViews.show(kx, (o2 as LazyValue).value as ResourceState, u, 0)
                } else {
                    u.skipToGroupEnd()
                }
                Unit
            }

            15 -> {
                val kx = second as Context3
                val xw = first as ResourceState
                val u = p0 as UiComposer
                p1 as Int
                ResourceViews.show(kx, xw, u, Bundlet.changedFlags(1))
                Unit
            }

            16 -> {
                val ir = second as ContentSlot
                val u = p0 as UiComposer
                val intValue = p1 as Int
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // first is passed unchanged and typed as Any?, with flags 0, so the content
                    // slot must accept whatever this object captured.
                    ir.content.invoke(first, u, 0)
                } else {
                    u.skipToGroupEnd()
                }
                Unit
            }

            17 -> {
                val s = second as String?
                val yp = first as Modifier3
                val u = p0 as UiComposer
                p1 as Int
                ButtonComposable.titleText(s, yp, u, Bundlet.changedFlags(1))
                Unit
            }

            18 -> {
                val oa = second as UnplugControls
                val ut = first as ValueState
                val u = p0 as UiComposer
                val intValue = p1 as Int
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val h = u.changedInstance(oa)
                    var o2 = u.rememberedValue()
                    if (h || o2 === empty) {
                        o2 = Action(oa, ut, 3)
                        u.updateRememberedValue(o2)
                    }
                    ImageContent.button(
                        o2 as () -> Unit, null, false, null, null, null,
                        ButtonContents.label, u, 805306368, 510
                    )
                } else {
                    u.skipToGroupEnd()
                }
                Unit
            }

            19 -> {
                val pl = second as IpodSkin
                val yp = first as Modifier3
                val u = p0 as UiComposer
                p1 as Int
                // Flags 49 are passed here and at kind 22 instead of the 1 used by the other
                // forwarding branches.
                ChatUiKt.skinSection(pl, yp, u, Bundlet.changedFlags(49))
                Unit
            }

            20 -> {
                val pl = second as IpodSkin
                val ut = first as ValueState
                val u = p0 as UiComposer
                val intValue = p1 as Int
                if (u.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // A column with top arrangement and start alignment, emitted through the same
                    // node sequence as kind 0.
                    val policy = RememberedPairs.column(Arrangement2.top, ComposeDefaults.start, u, 0)
                    val hashCode = u.compoundKeyHash.hashCode()
                    val locals = u.currentLocals()
                    val b = ModifierCompanion.instance
                    val yp = ComposeModifiers.materialize(u, b)
                    u.startReusableNode()
                    if (u.inserting) {
                        u.createNode(factory)
                    } else {
                        u.useNode()
                    }
                    NodeUpdater.set(u, policy, ComposeDefaults.setPolicy)
                    NodeUpdater.set(u, locals, ComposeDefaults.setLocals)
                    NodeUpdater.set(u, hashCode, ComposeDefaults.setKeyHash)
                    NodeUpdater.updateKeyHash(u)
                    NodeUpdater.set(u, yp, ComposeDefaults.setModifier)
                    ChatUiKt.text(
                        "Enter folder name or keyword to exclude (e.g. CallRecordings or Podcasts):",
                        Log2.padding(b, 0.0f, 0.0f, 0.0f, 12.0f, 7), u, 54, 0
                    )
                    // The field shows the string held in ut, and the remembered TextSetter writes
                    // edits back to ut. Text and state stay linked through this one state object.
                    val value = ut.value as String?
                    val h = pl.primaryText
                    // Both leading color slots use the skin's primary text color, and the
                    // highlight and the secondary color at half alpha fill later slots.
                    val colors = FieldColors.colors(
                        h, h, 0L, 0L, 0L, pl.highlight, ColorUtil.withAlpha(pl.secondary, 0.5f),
                        0L, 0L, u, 2147477500
                    )
                    val yp1 = ScaleElement.fillWidth(b, 1.0f)
                    var o2 = u.rememberedValue()
                    // The setter captures only ut, which never changes for this object, so it is
                    // remembered once without a change key.
                    if (o2 === empty) {
                        o2 = TextSetter(ut, 11)
                        u.updateRememberedValue(o2)
                    }
                    ImageContent.textField(
                        value, o2 as (Any?) -> Unit, yp1, false, null, null,
                        ComposeModifiers.composableLambda(-125533481, PlaceholderContent(pl, 1), u),
                        null, false, null, null, null, true, 0, 0, null, colors, u, 12583344, 12582912, 4063096
                    )
                    u.end(true)
                } else {
                    u.skipToGroupEnd()
                }
                Unit
            }

            21 -> {
                val function = second as (Any?) -> Unit
                val function1 = first as (Any?, Any?) -> Unit
                val u = p0 as UiComposer
                p1 as Int
                DialogViews.dialog(function, function1, u, Bundlet.changedFlags(1))
                Unit
            }

            22 -> {
                val u = second as FieldColors
                val drawable = first as Drawable
                val u1 = p0 as UiComposer
                p1 as Int
                u.icon(drawable, u1, Bundlet.changedFlags(49))
                Unit
            }

            else -> {
                val function = second as (Any?) -> Unit
                val lq = first as LayoutInfo
                val gq = p0 as DragEvent
                p1 as Float
                // The event is consumed before the value is reported. For an x of 50.0 and a width
                // of 200 the callback gets 0.25. An x of 250.0 gives 1.25, clamped to 1.0, and a
                // negative x gives 0.0.
                gq.consume()
                // Reports the packed x position relative to the packed width, clamped to 0..1.
                function.invoke(
                    (Float.fromBits((gq.position shr 32).toInt()) / ((lq as SizedNode).size shr 32).toInt())
                        .coerceIn(0.0f, 1.0f)
                )
                Unit
            }
        }
    }
}
