/*
 * Dispatches on variant. Variant 0 compares two focus snapshots for a FocusTrackingNode. When the
 * focus flag flips, it notifies the node's callback and takes or releases a pin handle. It also
 * refreshes bounds, invalidates the node, and emits a paired start or end interaction. Any other
 * variant forwards a block and continuation to CallbackHosts.call on the bound receiver.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Bound function reference. Variant 0 reacts to a focus change of a [FocusTrackingNode];
 * any other variant forwards to [CallbackHosts.call].
 */
class StateChangeReducer(
    arity: Int,
    target: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val variant: Byte,
) : FunctionReferenceImpl(arity, target, owner, name, signature, flags), Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                val previous = p1 as FocusSnapshot
                val current = p2 as FocusSnapshot
                val node = receiver as FocusTrackingNode

                // A detached node ignores focus changes entirely.
                if (node.isAttached) {
                    val focused = current.isFocused
                    // Nothing happens unless the focused flag actually changed, so repeated equal
                    // snapshots cause no events.
                    if (focused != previous.isFocused) {
                        node.onFocusChange?.invoke(focused)

                        if (focused) {
                            // UNDISPATCHED runs the block at once in the calling thread until its
                            // first suspension.
                            node.launchScope.launch(
                                start = CoroutineStart.UNDISPATCHED,
                                block = ScopedBlock(4, node, null) as suspend CoroutineScope.() -> Unit,
                            )
                            val pinRef = Ref.ObjectRef<PinHandle?>()
                            // The lambda may store a handle into pinRef while observing, and the
                            // element stays null if it does not.
                            Preconditions2.observe(node, CapturingLambda(pinRef, node, 6))
                            val handle = pinRef.element
                            handle?.pin()
                            node.pinHandle = handle
                            val coordinates = node.coordinates
                            // On gaining focus, bounds are refreshed only when coordinates exist
                            // and are attached. On losing focus they are refreshed
                            // unconditionally.
                            if (coordinates != null && coordinates.isAttached) {
                                node.refreshBounds()
                            }
                        } else {
                            node.pinHandle?.release()
                            node.pinHandle = null
                            node.refreshBounds()
                        }

                        Preconditions2.invalidate(node)

                        val source = node.interactionSource
                        if (source != null) {
                            val interaction = node.focusInteraction
                            if (focused) {
                                // A leftover interaction is ended before a new one starts, so at
                                // most one focus interaction stays open.
                                if (interaction != null) {
                                    node.emit(source, FocusExitEnd(interaction))
                                    node.focusInteraction = null
                                }
                                val started = FocusExit()
                                node.emit(source, started)
                                node.focusInteraction = started
                            } else if (interaction != null) {
                                node.emit(source, FocusExitEnd(interaction))
                                node.focusInteraction = null
                            }
                        }
                    }
                }
                return Unit
            }

            else -> {
                val block = p1 as Function1<*, *>
                val continuation = p2 as Continuation<*>
                // The result of CallbackHosts.call is returned as is.
                return CallbackHosts.call(receiver as CallbackHost, continuation, block)
            }
        }
    }
}
