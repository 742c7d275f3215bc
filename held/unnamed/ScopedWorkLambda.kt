/*
 * Runs one suspend body chosen by the kind byte. Each body casts the captured receiver, the
 * constructor argument and the scope given to run to the types it needs, so a mismatched value
 * throws ClassCastException at the first cast. Bodies 0 and 1 register work and then stay
 * suspended until cancellation or channel close, and a callback does the cleanup. Other bodies
 * collect flows, save a profile name, load a persisted cache, time a snackbar or wait on a
 * recomposer. Any kind outside 0 to 19 takes the last branch.
 */
package unnamed

import android.util.Log
import android.view.View
import com.garmetix.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.util.concurrent.CancellationException

/**
 * Runs one of several coroutine bodies, chosen by [kind]. Some bodies work on the
 * value captured in [receiver], others on the value passed to [run].
 */
class ScopedWorkLambda(
    val kind: Byte,
    private var receiver: Any?,
    val arg: Any?
) {
    /**
     * This leaves receiver null, so it only suits kinds whose bodies read just arg and the run
     * scope, or kind 16, which checks for null.
     */
    constructor(kind: Byte, arg: Any?) : this(kind, null, arg)

    /**
     * Most kinds return Unit. Kinds 5, 7, 10, 11 and 17 return the result of the call they
     * delegate to, and kind 0 never returns normally.
     */
    suspend fun run(scope: Any?): Any? {
        return when (kind) {
            0.toByte() -> {
                val session = scope as sg2
                val owner = arg as qb
                // The block never resumes the continuation, so this coroutine ends only through
                // cancellation, and then the registered callback runs with the session and the
                // owner.
                suspendCancellableCoroutine<Nothing> { continuation ->
                    val inputService = owner.e
                    val platformService = inputService.a
                    platformService.a()
                    inputService.b.set(vz5(inputService, platformService))
                    continuation.invokeOnCancellation(CancellationCallback(session, owner, 0.toByte()))
                }
            }

            1.toByte() -> {
                @Suppress("UNCHECKED_CAST")
                val producer = scope as ProducerScope<nx0>
                val controller = arg as xu
                val listener = ht(controller, producer)
                val tracker = controller.a
                synchronized(tracker.c) {
                    // If add returns false because the set already holds an equal listener,
                    // nothing is registered or sent.
                    if (tracker.d.add(listener)) {
                        // Only the listener that brings the set size from 0 to 1 reads the initial
                        // state and registers the receiver. Later listeners reuse the cached
                        // tracker.e.
                        if (tracker.d.size == 1) {
                            tracker.e = tracker.b()
                            q83.d().a(ex0.a, tracker.javaClass.simpleName + ": initial state = " + tracker.e)
                            q83.d().a(k00.a, tracker.javaClass.simpleName + ": registering receiver")
                            tracker.b.registerReceiver(tracker.f, tracker.a())
                        }
                        // When controller.d accepts the cached state, the value sent is mx0
                        // wrapping controller.c(); otherwise it is lx0.a. trySend does not
                        // suspend, and its result is ignored.
                        val state: nx0 = if (controller.d(tracker.e)) {
                            mx0(controller.c())
                        } else {
                            lx0.a
                        }
                        producer.channel.trySend(state)
                    }
                }
                // Suspends until the producer channel closes, and then the callback gets the
                // controller and this same listener.
                producer.awaitClose(AwaitCloseCallback(arg as xu, listener, 1.toByte()))
                Unit
            }

            2.toByte() -> {
                h8.n(receiver as zz, arg as sq)
                Unit
            }

            3.toByte() -> {
                val fieldState = receiver as az5
                val offsetMapping = fieldState.b
                val selection = fieldState.l().b
                // Takes the upper 32 bits of the packed selection value, so 0x0000000500000009
                // gives 5, and maps that through offsetMapping.b.
                val transformedOffset = offsetMapping.b((selection shr 32).toInt())
                // Throws NullPointerException if fieldState.d is null or its d() returns null.
                val layoutResult = fieldState.d?.d()!!
                val paragraph = layoutResult.a
                // Clamping keeps the mapped offset within the text length, so offset 12 on a
                // 10-character text becomes 10.
                val rect = paragraph.c(transformedOffset.coerceIn(0, paragraph.a.a.e.length))
                (arg as uz).a(rect)
                Unit
            }

            4.toByte() -> {
                ly.k.a(arg as List<*>, scope as wf2)
                Unit
            }

            5.toByte() -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as suspend (Any?) -> Any?).invoke((arg as n21).b)
            }

            6.toByte() -> {
                (arg as f41).d(scope as wn3)
                Unit
            }

            7.toByte() -> {
                zf4.a(receiver as fy2, arg as qa)
            }

            8.toByte() -> {
                val viewModel = receiver as ProfileNameViewModel
                val errorMessage = viewModel.errorMessage
                val isSaving = viewModel.isSaving
                try {
                    val profile = viewModel.nameRepository.saveName(arg as String)
                    viewModel.uiState.value = ProfileSavedState(profile)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: IllegalArgumentException) {
                    errorMessage.value = "Please enter your name."
                } catch (e: Exception) {
                    errorMessage.value = "Your name couldn't be saved. Please try again."
                } finally {
                    // Runs on success, failure and cancellation, so isSaving is reset whenever
                    // this body ends.
                    isSaving.value = false
                }
                Unit
            }

            9.toByte() -> {
                val cache = arg as PersistentCache
                // runCatching discards any exception from opening or reading the file, including
                // cancellation, so the listeners below still run.
                kotlin.runCatching {
                    DataInputStream(
                        BufferedInputStream(
                            cache.file.openRead(), 8192
                        )
                    ).use { dataInputStream: DataInputStream ->
                        require(dataInputStream.readInt() == 1)
                        val readBoolean = dataInputStream.readBoolean()
                        val readBoolean2 = dataInputStream.readBoolean()
                        val settings = CacheSettings(readBoolean, readBoolean2)
                        // The reads must follow the stored layout: a version int, two booleans,
                        // then the primary and secondary entry blocks.
                        val primary = PersistentCache.readEntries(dataInputStream, 4096)
                        val secondary = PersistentCache.readEntries(dataInputStream, 1024)
                        // putAll merges, so loaded keys overwrite equal keys already present and
                        // other keys remain.
                        cache.primaryEntries.putAll(primary)
                        cache.secondaryEntries.putAll(secondary)
                        synchronized(cache.lock) {
                            // Only apply the loaded settings if nothing was written meanwhile
                            if (cache.pendingWrites.get() == 0L) {
                                cache.settings.value = settings
                            }
                        }
                    }
                }

                // The listeners run whether loading succeeded or failed.
                for (listener in (arg as PersistentCache).loadListeners) {
                    listener.invoke()
                }
                Unit
            }

            10.toByte() -> {
                (receiver as StateFlow<*>).collect(StateCollector(2.toByte(), arg as qq3))
            }

            11.toByte() -> {
                @Suppress("UNCHECKED_CAST")
                (receiver as suspend (Any?) -> Any?).invoke(arg as ub4)
            }

            12.toByte() -> {
                // A null scope ends this body at once with Unit, while a non-null value of another
                // type throws at the cast.
                val request = scope as PlaybackFocusRequest? ?: return Unit

                try {
                    // The enqueue task runs on the IO dispatcher. Failures other than cancellation
                    // are logged as a warning and are not rethrown.
                    withContext(
                        Dispatchers.IO,
                        EnqueuePlaybackFocusTask(arg as PlaybackFocusEnqueuer, request, null)
                    )
                } catch (cancellationException: CancellationException) {
                    throw cancellationException
                } catch (exception: Exception) {
                    Log.w("ExampleEnrich", "Unable to enqueue playback focus", exception)
                }
                Unit
            }

            13.toByte() -> {
                // A fresh list is made on each run, and only the collector holds it.
                val collected = ArrayList<Any?>()
                (receiver as ys3).a.collect(ItemCollector(collected, arg as ut3, 1.toByte()))
                Unit
            }

            14.toByte() -> {
                val coroutineScope = scope as CoroutineScope
                val owner = arg as jc
                owner.z.a.collect(ItemCollector(owner, coroutineScope, 2.toByte()))
                Unit
            }

            15.toByte() -> {
                val velocity = receiver as he1
                var t = 1.0f
                // The sign passed with velocity.a to ue6.f is -1 when velocity.b is set and 1
                // otherwise.
                if (velocity.b) {
                    t = -1.0f
                }

                val scroller = (arg as s85).c0
                scroller.c(ue6.f(velocity.a, t), false)
                Unit
            }

            16.toByte() -> {
                val snackbar = receiver as bk5?
                if (snackbar != null) {
                    val data = snackbar as fk5
                    data.b()
                    data.b()
                    val accessibilityManager = arg as o2?
                    val timeout: Long = if (accessibilityManager == null) {
                        4000L
                    } else {
                        val recommended = ab4.y((accessibilityManager as z6).a, 4000, 3)
                        if (recommended == Int.MAX_VALUE) Long.MAX_VALUE else recommended.toLong()
                    }
                    // If the coroutine is cancelled during this delay, a() is not called.
                    delay(timeout)
                    (snackbar as fk5).a()
                }
                Unit
            }

            17.toByte() -> {
                (arg as e76).a(scope as g56)
            }

            18.toByte() -> {
                try {
                    (receiver as e76).b()
                } finally {
                    @Suppress("UNCHECKED_CAST")
                    (arg as () -> Unit).invoke()
                }
                Unit
            }

            19.toByte() -> {
                val started = arg as ut3
                // The flag lets the animation start only once per flag object, and later runs see
                // true and do nothing.
                if (!(started.value as Boolean)) {
                    started.value = true
                    val animatable = receiver as se
                    animatable.a(1.0f, v7.U(5600, 2, dj1.c))
                }
                Unit
            }

            else -> {
                val recomposer = receiver as az4
                val view = arg as View
                try {
                    // Suspends until u emits a value the predicate accepts.
                    recomposer.u.first(FirstPredicate(2, null, 1.toByte()))
                } finally {
                    // On a normal end or on cancellation, the tag is cleared only if xl6.a(view)
                    // still returns this same recomposer instance, so a context set by someone
                    // else is left in place.
                    if (xl6.a(view) === recomposer) {
                        view.setTag(R.id.androidx_compose_ui_view_composition_context, null)
                    }
                }
                Unit
            }
        }
    }
}
