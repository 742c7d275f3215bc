/*
 * Bundles many small, unrelated roles into one class. The constructor chosen sets kind and decides
 * what first and second hold, and each method casts those two fields to the types its role needs.
 * For example, the KeySelector constructor stores a CountMap in second, which handle clears and
 * refills on every call. The kind-only constructor puts a pending ObjectArrayList in first, which
 * flushPending drains through propagateInvalidation. Several getters fill second on first use and
 * reuse it afterwards, and a method called on a holder built by a different constructor fails its
 * cast with a ClassCastException.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.database.SQLException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.TypedValue
import android.view.View
import android.view.WindowInsetsAnimation
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import com.garmetix.app.MainActivity
import com.garmetix.app.R
import java.util.Collections

/**
 * Whether first and second are set, and to what type, depends on the constructor; kind is fixed at
 * construction.
 */
public open class ValueHolder(
    @JvmField public var first: Any?,
    @JvmField public var second: Any?,
    @JvmField public val kind: Byte,
) : SourceFactory, ItemMatcher, ActionValidator {
    /**
     * Kind 10 gets two empty LinkedHashMaps, 13 leaves both fields null, and 16 shares one
     * immutable empty list between them. Every other kind gets a 16-slot ObjectArrayList in first
     * with second null, which is the shape flushPending expects.
     */
    public constructor(kind: Byte) : this(null, null, kind) {
        when (kind.toInt()) {
            10 -> {
                this.first = LinkedHashMap<Any?, Any?>()
                this.second = LinkedHashMap<Any?, Any?>()
            }
            13 -> Unit
            16 -> {
                val emptyList = Collections.EMPTY_LIST
                this.first = emptyList
                this.second = emptyList
            }
            else -> this.first = ObjectArrayList(arrayOfNulls<LayoutNode>(16))
        }
    }

    public constructor(context: Context, kind: Byte) : this(context, null, kind) {
    }

    public constructor(bounds: WindowInsetsAnimation.Bounds) : this(InsetValues.from(bounds.getLowerBound()), InsetValues.from(bounds.getUpperBound()), 15) {
    }

    public constructor(node: LayoutNode, measurePolicy: MeasurePolicy) : this(node, StateFactory.createState(measurePolicy), 4) {
    }

    /**
     * second is assigned after delegation because the lazy's initializer needs this.
     * LazyThreadSafetyMode.NONE does no locking, so first access should come from a single thread.
     */
    public constructor(view: View) : this(view, null, 0) {
        second = lazy(LazyThreadSafetyMode.NONE, TaskRunner2(16, this))
    }

    /**
     * Stores the application context, not the context passed in.
     */
    public constructor(context: Context) : this(context.getApplicationContext(), CacheDataSource2(), 2) {
    }

    public constructor(source: KeySelector) : this(source, CountMap(), 5) {
    }

    public constructor(target: SavedStateStore) : this(target, StateHolder2(10, target), 11) {
    }

    public constructor(activity: MainActivity) : this(activity, CheckHelper(19), 12) {
    }

    /**
     * The handler is built after delegation so its callback can receive this; its messages run on
     * the given looper's thread.
     */
    public constructor(target: ControllerImpl, looper: Looper) : this(null, target, 6) {
        first = Handler(looper, MessageCallback(1, this))
    }

    // Keeps at most seven elements per key and removes the rest.
    public override fun handle(collection: ReadOnlyCollection) {
        // The counts live in the shared CountMap and are cleared first, so each call counts from
        // zero.
        val seen = second as CountMap
        seen.clear()
        val slots = collection.slots
        val elements = slots.elements
        val links = slots.links
        var index = slots.head
        // Follows the slot chain from head until it reaches the Int.MAX_VALUE end marker.
        while (index != Int.MAX_VALUE) {
            // The next slot index is packed into bits 31..61 of the link.
            val next = (links[index] shr 31 and 0x7fffffffL).toInt()
            val offset = elements[index]
            val key = (first as KeySelector).keyOf(offset)
            val flags = seen.indexOf(key)
            // indexOf gives a negative value for an unseen key, so that key's count starts at 0.
            // Once a key reaches 7, its count stops growing and every later element with that key
            // is removed; nine elements of one key keep the first seven and drop two.
            var retained = if (flags >= 0) seen.values[flags].toInt() else 0
            if (retained == 7) {
                // next was read before this call, so the walk does not rely on this slot after it
                // is removed.
                collection.remove(offset)
            } else {
                retained++
                seen.put(retained, key)
            }
            index = next
        }
    }
    public companion object {
        // Rethrows unless the message points at a unique or primary key constraint violation.
        @JvmStatic
        public fun checkUniqueViolation(e: SQLException) {
            val message = e.message
                ?: throw e
            // Matching is by substring, and only the word check ignores case. Returning normally
            // makes insertWithFallback update instead of failing.
            val isUnique = message.contains("unique", ignoreCase = true)
                || message.contains("2067")
                || message.contains("1555")
            if (!isUnique) throw e
        }

        /**
         * Walks a node and its descendants depth-first, one stack frame per tree level. It
         * dispatches onPositioned to matching modifier nodes and clears positionDirty on each
         * attached node it visits.
         */
        @JvmStatic
        public fun propagateInvalidation(node: LayoutNode) {
            // A detached node returns at once: its flag stays set and its subtree is not visited.
            if (node.attachCount <= 0) {
                return
            }
            // Callbacks are skipped while layout is busy or pending, or when the node is
            // deactivated or unplaced. In those cases the flag is still cleared and the children
            // are still visited.
            if (node.layoutDelegate.layoutState == LayoutState.Idle) {
                val hasAncestorWithInvalidatedGlobalPosition = node.measurePending()
                if (!hasAncestorWithInvalidatedGlobalPosition && !node.layoutPending() && !node.isDeactivated && node.isPlaced()) {
                    // Only modifier nodes whose kindSet has this bit are dispatched to. A
                    // childKindSet without the bit ends the walk, both for the head here and for
                    // each node further down.
                    val mask = 0x100
                    var nearest: ModifierNode? = node.nodes.head
                    val tail = nearest!!
                    if ((tail.childKindSet and mask) != 0) {
                        while (nearest != null) {
                            if ((nearest.kindSet and mask) != 0) {
                                var result: ModifierNode? = nearest
                                var accumulator: ObjectArrayList<ModifierNode>? = null
                                // A PositionedNode gets onPositioned with its coordinator, and a
                                // BaseNode2 is replaced by its matching delegates. A single match
                                // becomes result and continue revisits it; with two or more
                                // matches, all go into accumulator and are popped one at a time.
                                // For example, delegates A (match), B and C (match) put A then C
                                // in accumulator. The loop ends when pop yields null.
                                while (result != null) {
                                    if (result is PositionedNode) {
                                        (result as PositionedNode).onPositioned(NodeLookup.coordinatorOf(result, mask))
                                    } else if ((result.kindSet and mask) != 0 && result is BaseNode2) {
                                        val baseNode = result as BaseNode2
                                        var remaining: ModifierNode? = baseNode.delegate
                                        var count = 0
                                        while (remaining != null) {
                                            if ((remaining.kindSet and mask) != 0) {
                                                count++
                                                if (count == 1) {
                                                    result = remaining
                                                } else {
                                                    if (accumulator == null) {
                                                        accumulator = ObjectArrayList(arrayOfNulls<ModifierNode>(16))
                                                    }
                                                    if (result != null) {
                                                        accumulator.add(result)
                                                        result = null
                                                    }
                                                    accumulator.add(remaining)
                                                }
                                            }
                                            remaining = remaining.child
                                        }
                                        if (count == 1) continue
                                    }
                                    // Also reached when a BaseNode2 has no matching delegate, so
                                    // that node is dropped.
                                    result = NodeLookup.pop(accumulator)
                                }
                            }
                            if ((nearest.childKindSet and mask) == 0) {
                                break
                            }
                            nearest = nearest.child
                        }
                    }
                }
            }
            // The flag is cleared before recursing, and every child is recursed into whether or
            // not its own flag is set.
            node.positionDirty = false
            val children = node.childNodes()
            val size = children.size
            val items = children.content
            var index = 0
            while (index < size) {
                val child = items[index] as LayoutNode
                propagateInvalidation(child)
                index++
            }
        }
    }

    /**
     * Nodes queued while the loop runs land in the cleared list and wait for the next call. second
     * is null during the loop, so a nested call allocates its own array instead of sharing this
     * one.
     */
    public fun flushPending() {
        val list = first as ObjectArrayList<Any>
        val buffer = list.content
        buffer.sortWith(MultiComparator.DEFAULT, 0, list.size)
        var newSize = list.size
        var backup = second as Array<LayoutNode?>?
        if (backup == null || backup.size < newSize) {
            // Reuses the old array if it is large enough; otherwise it allocates max(16, n) slots,
            // so 5 pending nodes get 16 slots and 20 get 20.
            backup = arrayOfNulls<LayoutNode>(maxOf(16, newSize))
        }
        second = null
        for (offset in 0 until newSize) {
            backup[offset] = list.content[offset] as LayoutNode?
        }
        list.clear()
        // Dispatches from the last sorted node to the first, only for nodes still marked dirty.
        // Each slot is nulled after use, so the reused array holds no nodes afterwards.
        var index = newSize - 1
        while (index > -1) {
            val node = backup[index] as LayoutNode
            if (node.positionDirty) {
                Companion.propagateInvalidation(node)
            }
            backup[index] = null
            index--
        }
        second = backup
    }

    /**
     * Two items match when the selector gives them equal keys, compared with equals.
     */
    override fun matches2(old: Any?, new: Any?): Boolean {
        val itemId = first as KeySelector
        return itemId.keyOf(old) == itemId.keyOf(new)
    }

    /**
     * Each call wraps a new source from the stored CacheDataSource2 together with the application
     * context.
     */
    override fun createSession(): DataSource {
        val context = first as Context
        val session = second as CacheDataSource2
        return ContextDataSource(context, session.createDataSource())
    }

    public fun flushQueue() {
        val list = second as ControllerImpl
        val session = list.session
        // Sends only through a live binder; a RemoteException is logged and swallowed.
        if (session != null && session.asBinder().isBinderAlive) {
            try {
                list.session!!.flushCommandQueue(list.controllerStub)
            } catch (e: RemoteException) {
                Log2.warn("MCImplBase", "Error in sending flushCommandQueue", e)
            }
        }
    }

    public fun getClipboardManager(): ClipboardManager {
        // Looked up on the first call and cached in second for later calls.
        var manager = second as ClipboardManager?
        if (manager == null) {
            manager = (first as Context).getSystemService("clipboard") as ClipboardManager
            second = manager
        }
        return manager
    }

    public fun getInputMethodManager(): InputMethodManager {
        // The lazy set by the View constructor computes the manager on the first call and returns
        // that same manager afterwards.
        return (second as Lazy<InputMethodManager>).value
    }

    public fun getConfig(): MeasurePolicy {
        // Reads the state's current value on each call, so a replaced policy is seen at once.
        return (second as ParcelableMutableState).value as MeasurePolicy
    }

    public fun getAutofillManager(): AutofillManager? {
        var manager = second as AutofillManager?
        if (manager == null) {
            manager = (first as Context).getSystemService(android.view.autofill.AutofillManager::class.java)
            // On failure nothing is cached, so the next call tries the lookup again.
            if (manager == null) {
                Logger2.fail("Could not locate AutofillManager from context")
                return null
            }
            second = manager
        }
        return manager
    }

    public fun applySplashTheme() {
        val typedValue = TypedValue()
        val activity = first as MainActivity
        val theme = activity.getTheme()

        // typedValue is reused and overwritten by each resolve, so the resourceId read below
        // belongs to the attribute resolved just before it.
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true)
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
            SplitUtils.loadIcon(typedValue.resourceId, activity)
        }

        theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true)
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
            // A zero id means no post-splash theme, so the current theme is kept.
            if (typedValue.resourceId != 0) {
                activity.setTheme(typedValue.resourceId)
            }
        }
    }

    public fun notifyVisibilityChanged(view: View, screen: Int, visible: Boolean) {
        // Throws NullPointerException when getAutofillManager returns null.
        getAutofillManager()!!.notifyViewVisibilityChanged(view, screen, visible)
    }

    public fun restoreState(state: Bundle?) {
        val registry = first as SavedStateStore
        val owner = registry.owner as SavedStateOwner
        // Restoring is allowed only once, and only while the owner is below STARTED. A second call
        // goes to Logger2.fail, and a started owner goes to throwIllegalState.
        if (!registry.attached) {
            registry.attach()
        }
        if (owner.lifecycle().currentState < LifecycleState.STARTED) {
            if (!registry.restored) {
                var restored: Bundle? = null
                // A missing key still marks the registry restored, with null state. A present key
                // that holds no bundle goes to throwMissingSavedState.
                if (state != null && state.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) {
                    restored = state.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key")
                        ?: SettingsSectionsKt.throwMissingSavedState("androidx.lifecycle.BundlableSavedStateRegistry.key")
                }
                registry.restoredState = restored
                registry.restored = true
                return
            }
            Logger2.fail("SavedStateRegistry was already restored.")
            return
        }
        CheckHelper.throwIllegalState(owner.lifecycle().currentState, "performRestore cannot be called when owner is ")
    }

    public fun saveState(state: Bundle) {
        val registry = first as SavedStateStore
        // base is always empty, so saved starts as an empty bundle.
        val base = emptyMap<String, Any?>().map {
            it.key to it.value
        }.toTypedArray()
        val saved = BorderModifiers.bundleOf(*base)
        val existing = registry.restoredState as Bundle?
        if (existing != null) {
            saved.putAll(existing)
        }
        val descriptor = registry.lock
        synchronized(descriptor) {
            (registry.providers as LinkedHashMap<*, *>).entries.forEach { entry ->
                val name = entry.key as String
                val provider = entry.value as SavedStateProvider
                val providerState = provider.saveState()
                saved.putBundle(name, providerState)
            }
        }
        // Nothing is written when there are neither restored entries nor providers.
        if (saved.isEmpty.not()) {
            state.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", saved)
        }
    }

    public fun attachDrawListener(anim: Logger2) {
        // The listener receives this holder, with anim already stored in second.
        second = anim
        val activity = first as MainActivity
        val content = activity.findViewById<View>(android.R.id.content)
        val observer = content.getViewTreeObserver()!!
        observer.addOnPreDrawListener(SplashPreDrawListener(this, content))
    }

    public fun insertWithFallback(event: DelegateEvent, block: Any?) {
        // Any SQLException that checkUniqueViolation does not rethrow is treated as a duplicate
        // row, and the update path runs instead.
        try {
            (first as ActionDispatcher).insert(event, block)
        } catch (e: SQLException) {
            Companion.checkUniqueViolation(e)
            (second as UpsertFallback).update(event, block)
        }
    }

    override fun toString(): String {
        // Only kind 15, from the Bounds constructor, prints its bounds.
        if (kind.toInt() == 15) {
            return "Bounds{lower=" + first as InsetValues + " upper=" + second as InsetValues + "}"
        }
        return super.toString()
    }
}
