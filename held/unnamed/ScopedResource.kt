/*
 * Each constructor gives the three untyped fields and currentContext their own meaning, and each
 * method casts them back to the types one constructor stored, so a method works only on an
 * instance built the way its casts expect. release and dispose treat attached as a run-once guard;
 * drawEffect reads it as a clip flag. onInteraction tracks active interactions and animates the
 * alpha that drawEffect paints.
 */
package unnamed

import android.content.Context
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScopedResource {
    /**
     * Depending on the constructor, callbackRef holds a weak reference to the ContextHolder, the
     * spec, the parent, the source, or the action run by onInteraction.
     */
    val callbackRef: Any?
    val progressState: Any?
    val entryStack: Any?
    var currentContext: Any? = null
    var attached: Boolean = false

    /**
     * Setup for dispose: currentContext stays null here, and dispose only unregisters from a
     * context once one has been stored.
     */
    constructor(contextHolder: ContextHolder) {
        callbackRef = WeakReference(contextHolder)
        progressState = Callback6(this, contextHolder)
        entryStack = ConfigListener(this)
    }

    constructor(
        spec: ResourceSpec?,
        name: ResourceName?,
        options: ResourceOptions?,
        parent: ParentResource?,
        attached: Boolean,
    ) {
        callbackRef = spec
        progressState = name
        entryStack = options
        currentContext = parent
        this.attached = attached
    }

    constructor(parentResource: ScopedResource?, state: ResourceState, parent: ParentResource?) {
        progressState = parentResource
        callbackRef = parent
        attached = state.attached
        entryStack = state.entryStack
        currentContext = state.currentContext
    }

    /**
     * Setup for release: the lock guards release, and the sink opened from source is shared by
     * BodySink and the close in release.
     */
    constructor(lock: SharedLock, source: ResourceSource) {
        currentContext = lock
        callbackRef = source
        progressState = source.openSink(1)
        entryStack = BodySink(lock, this, progressState as CollectorRef)
    }

    /**
     * Setup for onInteraction and drawEffect: alpha starts at 0, so nothing is drawn until an
     * interaction raises it.
     */
    constructor(attached: Boolean, action: VoidAction) {
        this.attached = attached
        callbackRef = action
        progressState = AnimatableFactory.create(0.0f)
        entryStack = ArrayList<InteractionEvent>()
    }

    fun release() {
        // The check and set happen under the lock, so only the first call goes on to close; the
        // closing itself runs outside the lock.
        synchronized(currentContext as SharedLock) {
            if (attached) {
                return
            }
            attached = true
        }
        IoUtils.closeQuietly(progressState as CollectorRef)
        try {
            (callbackRef as ResourceSource).release()
        } catch (ignored: IOException) {
            // Failures while releasing are ignored.
        }
    }

    fun drawEffect(
        drawScope: DrawScope2,
        radius: Float,
        color: Long,
    ) {
        val alpha: Float = ((progressState as AnimatableValue).value() as Number).toFloat()
        if (alpha > 0.0f) {
            val tinted: Long = ColorUtil.withAlpha(color, alpha)
            if (attached) {
                val width: Float = PackedFloats.width(drawScope.size())
                val height: Float = PackedFloats.height(drawScope.size())
                val layerScope: LayerScope = drawScope.drawContext()
                val previousSize = layerScope.size()
                layerScope.canvas().save()
                // When attached, the circle is clipped to the draw area, and the finally restores
                // the saved canvas state even if drawing throws.
                try {
                    ((layerScope.transform as DrawTransform).context as LayerScope).canvas()
                        .clipRect(0.0f, 0.0f, width, height, 1)
                    DrawScope2.drawCircle(drawScope, tinted, radius, 0L, null, 124)
                } finally {
                    DrawUtils.restore(layerScope, previousSize)
                }
            } else {
                DrawScope2.drawCircle(drawScope, tinted, radius, 0L, null, 124)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onInteraction(
        interaction: InteractionEvent,
        scope: CoroutineScope,
    ) {
        // Enter events are pushed and exit events remove their matching enter through origin, so
        // the last element is the newest interaction still active; other event types change
        // nothing.
        val list: ArrayList<InteractionEvent> = entryStack as ArrayList<InteractionEvent>
        when (interaction) {
            is HoverEnter -> list.add(interaction)
            is HoverExit -> list.remove(interaction.origin)
            is FocusEnter -> list.add(interaction)
            is FocusExit -> list.remove(interaction.origin)
            is PressEnter -> list.add(interaction)
            is PressExit -> list.remove(interaction.origin)
            is DragRelease -> list.remove(interaction.origin)
            else -> return
        }

        val lastOrNull = list.lastOrNull()
        // Work happens only when the top interaction changes. For example, hover then press leaves
        // PressEnter on top, giving alpha 0.16 with AnimationSpec2(45, 0, ...); ending the press
        // leaves HoverEnter, giving 0.08 with the default spec.
        if (currentContext != lastOrNull) {
            if (lastOrNull != null) {
                (callbackRef as VoidAction).invoke()
                val isHover = lastOrNull is HoverEnter
                val float: Float = (if (isHover) 0.08f else if (lastOrNull is FocusEnter) 0.1f
                else if (lastOrNull is PressEnter) 0.16f
                else 0.0f)
                val tweenSpec: AnimationSpec2 =
                    if (!isHover && (lastOrNull is FocusEnter || lastOrNull is PressEnter))
                        AnimationSpec2(45, 0, MotionTokens.spec)
                    else
                        SpecDefaults.DEFAULT_SPEC
                scope.launch(
                    block = AlphaAnimation(this, float, tweenSpec, null) as suspend CoroutineScope.() -> Unit
                )
            } else {
                // With no interaction left, the one that was on top chooses the fade-out spec: a
                // press uses AnimationSpec2(150, 0, ...), every other case the default.
                val previousInteraction = currentContext as InteractionEvent?
                val tweenSpec2: AnimationSpec2 =
                    if (previousInteraction is HoverEnter || previousInteraction is FocusEnter)
                        SpecDefaults.DEFAULT_SPEC
                    else if (previousInteraction is PressEnter)
                        AnimationSpec2(150, 0, MotionTokens.spec)
                    else
                        SpecDefaults.DEFAULT_SPEC
                scope.launch(
                    block = SharedSuspendLambda(this, tweenSpec2, null, 17.toByte())
                        as suspend CoroutineScope.() -> Unit
                )
            }
            // Storing the new top means later events that leave it unchanged launch no animation.
            currentContext = lastOrNull
        }
    }

    /**
     * Synchronized and guarded by attached, so repeated calls unregister and clear only once.
     */
    @Synchronized
    fun dispose() {
        if (attached) {
            return
        }
        attached = true
        val context = currentContext as Context?
        if (context != null) {
            (progressState as Callback6).detach(context)
            context.unregisterComponentCallbacks(entryStack as ConfigListener)
        }
        (callbackRef as WeakReference<*>).clear()
    }

    companion object {
        @JvmStatic
        fun create(
            spec: ResourceSpec?,
            source: NamedSource?,
            options: ResourceOptions?,
            attached: Boolean,
        ): ScopedResource {
            // A null source or null name gives a null ResourceName; the parent is always null.
            val name: String? = source?.name
            val resourceName: ResourceName? = if (name != null) ResourceName(name) else null
            return ScopedResource(spec, resourceName, options, null, attached)
        }
    }
}
