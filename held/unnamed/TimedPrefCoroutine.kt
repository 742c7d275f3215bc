/*
 * Runs one of three suspending bodies in a single state-machine class: a scoped start handler
 * called with a delay value, an animation driven towards a delay-based target, or a lookup of a
 * track id saved under a preferences key. invoke builds a fresh instance through create and starts
 * it at once. invokeSuspend then runs the branch for mode. The started flag and longValue carry
 * state from the first run into a later resumption.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Suspend lambda shared by three call sites, selected by [mode]:
 * 0 runs a scoped start handler, 1 animates towards a target,
 * 2 checks a stored track id in the preferences.
 */
class TimedPrefCoroutine : SuspendLambda, Function2<Any?, Any?, Any?> {
    // True once the suspending call has been made
    @JvmField var started = false
    /**
     * Fixed by the constructor; 0, 1 or 2 picks the branch in both create and invokeSuspend.
     */
    @JvmField val mode: Byte
    /**
     * Mode 0 holds the coroutine scope set by create, mode 1 the AnimData, and mode 2 the
     * AudioDownloader.
     */
    @JvmField var receiver: Any? = null
    /**
     * Modes 0 and 1 hold the time passed in. Mode 2 starts at 0 and stores the found track id
     * before suspending, so the id survives a resumption.
     */
    @JvmField var longValue: Long = 0L
    /**
     * Holds the ScopedLaunchState, TaskConfig or preference key, by mode.
     */
    @JvmField val extra: Any?

    constructor(anim: AnimData, time: Long, task: TaskConfig, completion: Continuation<Any?>?)
        : super(2, completion) {
        mode = 1
        receiver = anim
        longValue = time
        extra = task
    }

    /**
     * Builds a fresh copy with the same mode and fields, so each invoke runs on its own state.
     * Only mode 0 keeps value, storing it in receiver as the scope; modes 1 and 2 ignore it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val args = extra
        @Suppress("UNCHECKED_CAST")
        val next = completion as Continuation<Any?>
        return when (mode.toInt()) {
            0 -> {
                val copy = TimedPrefCoroutine(args as ScopedLaunchState, longValue, next)
                copy.receiver = value
                copy
            }
            1 -> TimedPrefCoroutine(receiver as AnimData, longValue, args as TaskConfig, next)
            else -> TimedPrefCoroutine(receiver as AudioDownloader, args as String, next)
        }
    }

    /**
     * p1 must be a CoroutineScope, or the cast throws; the new copy is started with a Unit success
     * result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        return when (mode.toInt()) {
            0 -> (create(scope, continuation) as TimedPrefCoroutine).invokeSuspend(Result.success(Unit))
            1 -> (create(scope, continuation) as TimedPrefCoroutine).invokeSuspend(Result.success(Unit))
            else -> (create(scope, continuation) as TimedPrefCoroutine).invokeSuspend(Result.success(Unit))
        }
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val args = extra
        when (mode.toInt()) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val wasStarted = started
                if (wasStarted) {
                    if (!wasStarted) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                } else {
                    result.throwOnFailure()
                    val scope = receiver as CoroutineScope
                    val handler = (args as ScopedLaunchState).startHandler
                    val delay = longValue
                    val delayValue = DelayValue(delay)
                    // Set before the call, so a later resumption takes the first branch instead of
                    // calling the handler a second time.
                    started = true
                    if (handler.invoke(scope, delayValue, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            1 -> {
                val task = args as TaskConfig
                val anim = receiver as AnimData
                val suspended = COROUTINE_SUSPENDED
                val value: Any?
                val wasStarted = started
                if (wasStarted) {
                    if (!wasStarted) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.throwOnFailure()
                    value = result.value
                } else {
                    result.throwOnFailure()
                    val animatable = anim.anim
                    val delay = longValue
                    val target = DelayRequest(delay)
                    val spec = task.spec
                    // Set before animate, so a resumption reads the animation result from result
                    // instead of starting the animation again.
                    started = true
                    value = AnimatableValue.animate(animatable, target, spec, this, 12)
                    if (value === suspended) {
                        return suspended
                    }
                }
                val endReason = (value as AnimResult).endReason
                val boundReached = AnimEndReason.BoundReached
                return Unit
            }
            else -> {
                val key = args as String
                val downloader = receiver as AudioDownloader
                val prefs = downloader.prefs
                val suspended = COROUTINE_SUSPENDED
                val wasStarted = started
                val id: Long
                val value: Any?
                if (wasStarted) {
                    if (!wasStarted) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // The id was saved in longValue before suspending, because local values do not
                    // survive a resumption.
                    id = longValue
                    result.throwOnFailure()
                    value = result.value
                } else {
                    result.throwOnFailure()
                    // A missing key reads as 0, and any stored value of 0 or below ends the
                    // coroutine with null before the lookup. For example, a stored 42 goes on to
                    // the lookup, while a stored 0 returns null.
                    val stored = prefs.getLong(key, 0L).takeIf { it > 0L } ?: return null
                    id = stored
                    val store = downloader.trackStore
                    longValue = id
                    started = true
                    // Suspends while the store looks up the id; a non-null value here means the
                    // track still exists.
                    value = (store as TrackStoreImpl).findById(id, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                var output: Any? = null
                // The result is the id when it is found, for example 42. Otherwise the result is
                // null, after the key is removed.
                if (value != null) {
                    output = id
                } else {
                    // The stored id no longer resolves, so drop it
                    prefs.edit().remove(key).apply()
                }
                return output
            }
        }
    }

    /**
     * Mode 0 leaves receiver null until create sets it to the scope.
     */
    constructor(state: ScopedLaunchState, time: Long, completion: Continuation<Any?>?)
        : super(2, completion) {
        mode = 0
        extra = state
        longValue = time
    }

    /**
     * Mode 2 starts with longValue 0; it is filled in only after a positive stored value is read.
     */
    constructor(downloader: AudioDownloader, key: String, completion: Continuation<Any?>?)
        : super(2, completion) {
        mode = 2
        receiver = downloader
        extra = key
    }
}
