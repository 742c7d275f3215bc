/*
 * Runs one of several suspend bodies chosen by kind. Each branch casts receiver and payload, and
 * for some kinds the invocation input, to the types it needs and calls into them, so a kind paired
 * with the wrong arguments fails with ClassCastException at run time. Several branches collect
 * flows or loop while active, so they return only when the flow ends or the coroutine is
 * cancelled. Others make timed state changes with delay. Branches that produce a value return it
 * directly; all the others reach the final Unit.
 */
package unnamed

import android.content.Context
import android.content.Intent

import computer.iroh.Endpoint

import java.util.ArrayList

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * Suspend block that runs one of several coroutine bodies, picked by [kind].
 * Kinds 2, 7, 10 and 18 take their receiver from the invocation argument.
 */
class TaskCoroutine(
    val kind: Byte,
    val receiver: Any?,
    val payload: Any?,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(input: Any?): Any? {
        // Byte is signed, so any kind not matched below, negative values included, runs the else
        // branch.
        when (kind.toInt()) {
            0 -> {
                val n = receiver as EventHub
                val event = payload as PrimaryEvent
                n.handlePrimary(event)
            }
            1 -> {
                val n = receiver as EventHub
                val event = payload as SecondaryEvent
                n.handleSecondary(event)
            }
            2 -> {
                val n = input as CoroutineScope

                // Re-check the anchor position on every frame and reposition when it moved.
                while (n.isActive) {
                    val frameCallback = FrameLambda(11.toByte())
                    // When this context element is present, the error is reported and the loop
                    // ends by returning null. Otherwise the body waits for a frame before each
                    // check.
                    val q = coroutineContext[FrameContextElement.KEY]
                    if (q != null) {
                        FrameClockErrors.reportUnsupported()
                        return null
                    } else {
                        // Suspends until the next frame, so the position check runs at most once
                        // per frame.
                        FrameClocks.from(coroutineContext).awaitFrame(frameCallback)

                        val h = payload as AnchoredPopupView

                        if (h.isAttachedToWindow) {
                            val location = h.locationOnScreen
                            // The popup's coordinates are copied out first because the next call
                            // overwrites the same array with the anchor's current position.
                            val oldY = location[1]
                            val oldX = location[0]
                            h.anchorView.getLocationOnScreen(location)
                            // For example, saved (100, 200) against anchor (100, 240) differs in
                            // y, so the popup is repositioned; equal coordinates cost nothing.
                            if (oldX != location[0] || oldY != location[1]) {
                                h.updatePosition()
                            }
                        }
                    }
                }

            }
            3 -> {
                val ut = payload as ValueState
                // The flag becomes true only when the queue has entries. An empty queue sets it
                // false at once with no delay.
                ut.setValue(!(receiver as NoticeQueue).entries.isEmpty())

                if (ut.getValue() as Boolean) {
                    // A true flag stays set for 1400 ms and is then cleared.
                    delay(1400L)
                    ut.setValue(false)
                }
            }
            4 -> {
                val n = receiver as RequestRunner
                val up = payload as RunnerRequest
                n.process(up)
            }
            5 -> {
                val b = (receiver as DriveSignInLauncher).controller
                val intent = payload as Intent

                val d = b.signInHelper

                val result: Any? = try {
                    d.prepare()
                    val ap = SignInIntents.parseResult(intent)
                    val p = ap.authCode

                    // With no auth code the result is a failure message, not an exception.
                    if (p != null) {
                        val p1 = ap.account
                        val accountName = p1?.o

                        SignInSuccess(p, accountName)
                    } else {
                        SignInFailure("Google didn't give Tallybook access to Drive")
                    }
                } catch (error: SignInApiException) {
                    // Status code 16 becomes the exact text "Cancelled". The string check further
                    // down turns that text into the cancelled status instead of a failure.
                    SignInFailure(if (error.status.statusCode == 16) "Cancelled" else DriveSignInHelper.describeError(error))
                }

                if (result is SignInSuccess) {
                    b.onSignedIn(result)
                } else if (result is SignInError) {
                    val msg = DriveStatusError(result.error)

                    b.updateStatus(msg)
                } else if (result is SignInFailure) {

                    val a = result.message

                    // Plain string equality decides this, so any failure message equal to
                    // "Cancelled" is also shown as cancelled.
                    val msg = if (a == "Cancelled") {
                        DriveStatusCancelled
                    } else {
                        DriveStatusFailed(a)
                    }

                    b.updateStatus(msg)
                }
            }
            6 -> {
                val n = receiver as InputScope
                val gz = payload as InputTarget
                val handlerLambda = InputLambda(4.toByte(), gz)
                InputSupport.awaitInput(n, handlerLambda)
            }
            7 -> {
                val n = input as StoreAction
                val rc = payload as MainStore
                // Returns the dispatch result to the caller instead of Unit.
                return rc.dispatch(n)
            }
            8 -> {
                val n = receiver as StoreEffects
                val request = payload as EffectRequest
                return n.handleRequest(request)
            }
            9 -> {
                val n = receiver as StoreEffects
                val ch = payload as EffectAction
                n.handleAction(ch)
            }
            10 -> {
                val n = input as CoroutineScope
                val oe = payload as StoreEffects

                val h = oe.store
                val effects = h.effects
                val collector = FlowCollectorLambda(n, oe, 1.toByte())

                // Suspends for as long as the effects flow keeps emitting.
                effects.collect(collector)
            }
            11 -> {
                val oe = payload as StoreEffects

                val h = oe.store

                // Loading runs on the IO dispatcher. The unchecked List<String> cast and the
                // assignment happen back on the caller's context.
                val loaded = withContext(Dispatchers.IO, LoadLambda(oe, null, 0.toByte()))
                h.loadedItems.value = loaded as List<String>
            }
            12 -> {
                val n = receiver as RequestCache
                val s1 = payload as String
                val p = n.pending
                val factory = DeferredLambda(1.toByte())
                // computeIfAbsent keys by the string. The first caller for a key stores a new
                // deferred, and later callers with the same key await that same instance. Nothing
                // here removes the entry.
                val deferred = p.computeIfAbsent(s1, MappingFunction(factory, 0.toByte())) as CompletableDeferred<*>
                return deferred.await()
            }
            13 -> {
                val n = receiver as PeerConnector
                val endp = payload as Endpoint
                n.connect(endp)
            }
            14 -> {
                val c = (receiver as SessionManager).store
                val ih = payload as SessionAction
                c.dispatchSession(ih)
            }
            15 -> {
                val n = receiver as PeerSession
                val s1 = payload as String
                return n.request(s1)
            }
            16 -> {
                val n = receiver as SessionManager
                val ep = payload as PeerSession
                n.attach(ep)
            }
            17 -> {
                val messages = (receiver as CoScreenModel).messages
                val context = payload as Context
                val collector = ContextCollectorLambda(3.toByte(), context)
                messages.collect(collector)
            }
            18 -> {
                val n = input as CoroutineScope
                val jm = payload as DeviceMonitor
                val b = jm.source.updates
                val collector = FlowCollectorLambda(jm, n, 2.toByte())
                b.collect(collector)
            }
            19 -> {
                // After 3 s the notice is cleared only if it is still equal to the one passed in,
                // so a newer notice set meanwhile is kept.
                delay(3000L)
                val states = (receiver as DeviceMonitor).state
                val wl = payload as DeviceNotice
                states.update {
                    if (it.notice == wl) it.copy(notice = null) else it
                }
            }
            20 -> {
                val animator = payload as FloatAnimator
                // Notices created more than 10000 ms ago skip the animation. One created 12 s
                // earlier returns at once.
                if (System.currentTimeMillis() - (receiver as TimedNotice).createdAt > 10000L) {
                    return Unit
                }

                val u = AnimationSpecs.tween(1600, 2, EasingCurves.STANDARD)

                // Animates toward 1.0 using the 1600 tween spec built above.
                animator.animateTo(1.0F, u)
            }
            21 -> {
                val b = payload as ValueState
                val painter = receiver as TimedNotice?
                if (painter == null || painter.consumed || System.currentTimeMillis() - painter.createdAt > 15000L) {
                    return Unit
                }

                b.setValue(painter)
                delay(4500L)
                b.setValue(null)
            }
            22 -> {
                val n = receiver as CoScreenModel
                val f = n.busy
                // The busy flag covers the whole action. The finally block resets it on success,
                // error and cancellation alike.
                f.value = true
                try {
                    val l = payload as suspend () -> Unit
                    l()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    // Any other exception is logged and replaced with one fixed user message.
                    AppLog.log('W', "Co. screen action failed", error)
                    n.errorMessage.value = "No connection. Check the network and try again."
                } finally {
                    f.value = false
                }
            }
            23 -> {
                val it = receiver as SwipeController
                val f = it.swipeState
                // Animates by the negative of the current offset, returning it to zero. An offset
                // of 120 gives animateBy(-120). Hiding and the callback follow only after this
                // suspend call returns.
                f.animateBy(0.0F - f.offset)
                val shown = it.visibility.state
                (shown as BooleanState).setValue(false)
                (payload as Runnable).run()
            }
            24 -> {
                val n = receiver as suspend (HandlerScope) -> Any?
                val dr = payload as HandlerScope
                // Calls the stored suspend function with the scope and returns its result.
                return n(dr)
            }
            25 -> {
                val n = receiver as PointerInputHandle
                val az = payload as GestureCallbacks
                val gestureLambda = GestureLambda(19.toByte(), az)
                GestureDetection.detect(n, onGesture = gestureLambda)
            }
            26 -> {
                val n = receiver as TransactionRunner
                val block = payload as Function1<*, *>
                val sync = TransactionLambda(n, null, block, 1.toByte())
                // The block is wrapped together with the runner, and execute's result is returned.
                return n.execute(false, sync)
            }
            27 -> {
                val n = receiver as BatchSink
                val k = payload as Batch
                val a = k.items
                // The cast requires DefaultBatchSink. Any other BatchSink implementation throws
                // here.
                val sink = n as DefaultBatchSink
                return sink.submit(a)
            }
            28 -> {
                val t = (receiver as ResolverHost).resolver

                val msg = payload as String

                // A missing resolver yields null rather than Unit.
                if (t == null) {
                    return null
                }

                return t.resolve(msg)

            }
            else -> {
                // Each invocation passes a fresh list to the collector, along with the payload
                // state.
                val before = ArrayList<Any?>()
                val a = (receiver as EventHub).events
                val collector = FlowCollectorLambda(before, payload as ValueState, 3.toByte())
                a.collect(collector)
            }
        }
        // Every branch without its own return ends here with Unit.
        return Unit
    }
}
